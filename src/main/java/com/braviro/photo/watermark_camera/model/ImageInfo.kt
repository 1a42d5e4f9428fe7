package com.braviro.photo.watermark_camera.model

import java.io.Serializable

/**
 * 图片信息数据类
 */
data class ImageInfo(
    val id: Long,
    /** 视频/图片路径。 */
    val path: String,
    val name: String,
    val size: Long,
    val modifyTime: Long,
    val width: Int,
    val height: Int,
    val isVideo: Boolean,
    val isHorizontal: Boolean = false,
    /** 原图 Uri（有则优先用于缩略图） */
    val contentUri: String? = null
) : Serializable {
    /** 有 [contentUri] 时为 [contentUri]，否则为 [path] */
    val thumbnailSource: String get() = contentUri ?: path
}
