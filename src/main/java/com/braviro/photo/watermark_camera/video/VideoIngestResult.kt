/*
 * Outcome of taking in one video by uri: accepted with its start time and optional capture time
 * and coordinates, rejected with its reasons, or failed with the thrown error.
 */
package com.braviro.photo.watermark_camera.video

import android.net.Uri

sealed class VideoIngestResult {
    data class Accepted(
        val uri: Uri,
        val metadata: VideoInputMetadata,
        val videoStartEpochMillis: Long,
        val captureEpochMillis: Long?,
        val captureCoordinates: String?,
    ) : VideoIngestResult()

    data class Rejected(
        val uri: Uri,
        val metadata: VideoInputMetadata,
        val reasons: Set<VideoInputRejectionReason>,
    ) : VideoIngestResult()

    data class Failed(
        val uri: Uri,
        val error: Throwable,
    ) : VideoIngestResult()
}
