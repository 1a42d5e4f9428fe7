package com.braviro.photo.watermark_camera.utils

import java.io.Serializable

/**
 * A time step typed as hours, minutes ("minimum", the field the batch sheet fills) and seconds;
 * blank parts count as zero.
 */
data class BatchDuration(
    val hours: String = "",
    val minimum: String = "",
    val seconds: String = "",
) : Serializable {
    private fun part(text: String, label: String): Long =
        if (text.isBlank()) 0L else text.trim().toLongOrNull()?.takeIf { it >= 0 } ?: throw IllegalStateException("请输入合法$label")

    fun totalSeconds(): Long = part(hours, "小时") * 3600L + part(minimum, "分钟") * 60L + part(seconds, "秒")

    /** The smallest unit that was filled in: random steps are multiples of it. */
    fun quantum(): Long = when {
        part(seconds, "秒") > 0 -> 1L
        part(minimum, "分钟") > 0 -> 60L
        part(hours, "小时") > 0 -> 3600L
        else -> 1L
    }
}
