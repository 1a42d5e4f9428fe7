/*
 * Checks video metadata against fixed limits. It gathers every failed rule into a set instead of
 * stopping at the first one. It returns Eligible when nothing failed, otherwise Rejected with all
 * the reasons found.
 */
package com.braviro.photo.watermark_camera.video

internal object VideoInputValidator {
    // 仅接受 0、90、180、270 度旋转
    private val allowedRotations = setOf(0, 90, 180, 270)

    fun validate(metadata: VideoInputMetadata): EligibilityResult {
        val reasons = mutableSetOf<VideoInputRejectionReason>()

        // Decoder availability is checked only when a video track exists, so a file without video
        // gets MISSING_VIDEO and not UNSUPPORTED_VIDEO_CODEC.
        if (metadata.videoMimeType == null) {
            reasons += VideoInputRejectionReason.MISSING_VIDEO
        } else if (!metadata.videoDecoderAvailable) {
            reasons += VideoInputRejectionReason.UNSUPPORTED_VIDEO_CODEC
        }

        // A file with no audio track passes. Only an audio track that has no decoder is rejected.
        if (metadata.audioMimeType != null && !metadata.audioDecoderAvailable) {
            reasons += VideoInputRejectionReason.UNSUPPORTED_AUDIO_CODEC
        }

        if (metadata.durationMs <= 0L) {
            reasons += VideoInputRejectionReason.INVALID_DURATION
        } else if (metadata.durationMs > 1_800_000L) {
            reasons += VideoInputRejectionReason.TOO_LONG
        }

        if (metadata.encodedWidth <= 0 || metadata.encodedHeight <= 0) {
            reasons += VideoInputRejectionReason.INVALID_DIMENSIONS
        }

        // Values such as 360 or -90 are rejected even though they describe valid orientations.
        if (metadata.rotationDegrees !in allowedRotations) {
            reasons += VideoInputRejectionReason.INVALID_ROTATION
        }

        return if (reasons.isEmpty()) {
            EligibilityResult.Eligible(metadata)
        } else {
            EligibilityResult.Rejected(metadata, reasons)
        }
    }
}
