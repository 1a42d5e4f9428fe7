package com.braviro.photo.watermark_camera.video

/**
 * Smallest unit the burnt-in time text shows, so a frame is redrawn only when that unit changes.
 */
enum class VideoTimePrecision {
    SECOND,
    MINUTE,
    DAY,
}
