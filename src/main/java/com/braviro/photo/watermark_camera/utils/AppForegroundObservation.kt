package com.braviro.photo.watermark_camera.utils

/**
 * 应用进入前台时的一次观测记录。
 */
data class AppForegroundObservation(
    val entryType: AppForegroundEntryType,
    val foregroundIndex: Int,
    val processToForegroundMillis: Long,
    val backgroundDurationMillis: Long?,
    val backgroundDurationBucket: BackgroundDurationBucket
)
