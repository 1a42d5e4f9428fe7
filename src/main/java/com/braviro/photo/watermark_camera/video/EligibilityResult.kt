/*
 * Outcome of checking a video input: either eligible, or rejected with its metadata and the
 * reasons.
 */
package com.braviro.photo.watermark_camera.video

sealed class EligibilityResult {
    data class Eligible(val metadata: VideoInputMetadata) : EligibilityResult()
    data class Rejected(
        val metadata: VideoInputMetadata,
        val reasons: Set<VideoInputRejectionReason>,
    ) : EligibilityResult()
}
