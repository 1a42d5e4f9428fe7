/*
 * Holds one instant's formatted watermark strings with its epoch millis and precision-based cache
 * key.
 */
package com.braviro.photo.watermark_camera.video

data class VideoDynamicTimeValue(
    val epochMillis: Long,
    val digitalDate: String,
    val normalDate: String,
    val minuteTime: String,
    val secondTime: String,
    val calendarText: String,
    val cacheKey: Long,
)
