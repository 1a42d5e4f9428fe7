package com.braviro.photo.watermark_camera.video

/**
 * A manually set watermark time either runs on with the video from that base, or stays as typed.
 */
enum class VideoManualTimeMode {
    ADVANCE_FROM_BASE,
    LITERAL,
}
