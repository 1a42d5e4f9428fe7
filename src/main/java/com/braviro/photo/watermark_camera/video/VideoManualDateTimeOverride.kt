/*
 * Holds a date text and a time text as unparsed strings.
 */
package com.braviro.photo.watermark_camera.video

data class VideoManualDateTimeOverride(
    val dateText: String,
    val timeText: String,
)
