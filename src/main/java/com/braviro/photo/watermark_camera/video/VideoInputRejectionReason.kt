package com.braviro.photo.watermark_camera.video

/**
 * Why VideoInputValidator turns an imported video down; the editor shows the first that matters.
 */
enum class VideoInputRejectionReason {
    MISSING_VIDEO,
    UNSUPPORTED_VIDEO_CODEC,
    UNSUPPORTED_AUDIO_CODEC,
    INVALID_DURATION,
    TOO_LONG,
    INVALID_DIMENSIONS,
    INVALID_ROTATION,
}
