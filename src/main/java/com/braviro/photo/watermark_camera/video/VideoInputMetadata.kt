/*
 * Holds the probed facts about an input video and derives the size it is displayed at from its
 * encoded size and rotation.
 */
package com.braviro.photo.watermark_camera.video

data class VideoInputMetadata(
    val isMp4Container: Boolean,
    val containerMimeType: String?,
    val videoMimeType: String?,
    val audioMimeType: String?,
    val durationMs: Long,
    val encodedWidth: Int,
    val encodedHeight: Int,
    // Stored rotation in degrees. Display dimensions swap for 90 and 270.
    val rotationDegrees: Int,
    val videoDecoderAvailable: Boolean,
    val audioDecoderAvailable: Boolean,
) {
    /**
     * For example, 1920x1080 encoded with rotation 90 gives displayWidth 1080 and displayHeight
     * 1920. Any rotation other than 90 or 270, including invalid values, keeps the encoded size.
     */
    val displayWidth: Int
        get() = when (rotationDegrees) {
            90, 270 -> encodedHeight
            else -> encodedWidth
        }

    val displayHeight: Int
        get() = when (rotationDegrees) {
            90, 270 -> encodedWidth
            else -> encodedHeight
        }
}
