/*
 * Builds a watermark archive entity from the video path and final snapshot JSON, then inserts it
 * through the app database's watermark DAO.
 */
package com.braviro.photo.watermark_camera.fragment

import android.util.Log
import com.braviro.photo.watermark_camera.room.AppDatabase
import com.braviro.photo.watermark_camera.utils.PhotoWatermarkArchive

internal suspend fun saveVideoWatermarkSnapshot(
    session: CameraVideoCaptureSession,
    videoPath: String,
    finalSnapshotJson: String
) {
    // Any throwable from getting the database, building the entity or inserting it is logged and
    // swallowed, so the caller continues.
    runCatching {
        AppDatabase.getInstance(session.applicationContext).watermarkDao().insert(
            PhotoWatermarkArchive.buildEntity(videoPath, finalSnapshotJson)
        )
    }.onFailure { throwable ->
        Log.e("CameraFragment", "Unable to save video watermark snapshot", throwable)
    }
}
