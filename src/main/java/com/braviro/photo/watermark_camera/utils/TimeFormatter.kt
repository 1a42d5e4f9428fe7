/*
 * Formats the current or a given time as 24-hour clock text in the default locale, and formats
 * minute counts as Chinese hour-and-minute text.
 */
package com.braviro.photo.watermark_camera.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 时间格式化工具。
 */
object TimeFormatter {
    fun currentHourMinute(): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())

    fun currentTimeWithSeconds(): String = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())

    fun formatClock(millis: Long): String =
        SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(millis))

    /**
     * 将分钟格式化为 "X小时Y分钟"；不足 1 小时时只展示分钟，不大于 0 时展示为 "0分钟"。
     */
    fun formatDuration(minutes: Long): String {
        if (minutes <= 0) return "0分钟"
        // Example: 125 becomes 2小时5分钟, and an exact 120 still shows 2小时0分钟.
        val hours = minutes / 60
        val mins = minutes % 60
        return if (hours == 0L) {
            "${mins}分钟"
        } else {
            "${hours}小时${mins}分钟"
        }
    }
}
