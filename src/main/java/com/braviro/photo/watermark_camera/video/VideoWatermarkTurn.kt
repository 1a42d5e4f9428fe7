/*
 * Pairs a microsecond time with rotation degrees and an optional placement.
 */
package com.braviro.photo.watermark_camera.video

data class VideoWatermarkTurn(
    val timeUs: Long,
    val rotationDegrees: Int,
    val placement: VideoWatermarkPlacement?,
)
