/*
 * Publishes a session's unwatermarked recording to the media store, asking for the source file to
 * be deleted on success. It then completes the session with a status message appended to the given
 * reason.
 */
package com.braviro.photo.watermark_camera.fragment

import android.util.Log
import com.braviro.photo.watermark_camera.utils.VideoMediaStorePublisher

internal suspend fun CameraFragment.publishCleanVideoOnly(
    session: CameraVideoCaptureSession,
    reason: String
) {
    // When no clean display name is set, the watermarked name is used with a NO_ prefix.
    val displayName =
        session.cleanDisplayName ?: "NO_${session.watermarkedDisplayName}"
    val publication = runCatching {
        VideoMediaStorePublisher.publishVideo(
            context = session.applicationContext,
            source = session.sourceFile,
            displayName = displayName,
            deleteSourceAfterSuccess = true
        )
    }
    // A thumbnail is loaded only after a successful publish; a failure is logged and not rethrown.
    val message = if (publication.isSuccess) {
        loadOwnedVideoThumbnail(publication.getOrNull())
        "$reason；无水印视频已保存"
    } else {
        Log.e(
            "CameraFragment",
            "Unable to publish clean camera video",
            publication.exceptionOrNull()
        )
        "$reason；无水印原视频已保留在应用目录"
    }
    completeCameraVideoSession(session, message)
}
