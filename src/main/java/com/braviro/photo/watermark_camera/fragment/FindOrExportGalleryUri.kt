/*
 * Returns a gallery Uri for a stitched collage. An existing gallery image with the display name is
 * reused. Otherwise the collage is rendered to the output file and copied into the gallery. One
 * shared mutex serializes all exports, so a later call with the same name can reuse the earlier
 * entry.
 */
package com.braviro.photo.watermark_camera.fragment

import android.content.Context
import android.net.Uri
import com.braviro.photo.watermark_camera.utils.GlideWatermarkUtils
import com.braviro.photo.watermark_camera.utils.stitch.CollageExporter
import com.braviro.photo.watermark_camera.utils.stitch.StitchSession
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.withLock

internal suspend fun CoroutineScope.findOrExportGalleryUri(
    appContext: Context,
    displayName: String,
    session: StitchSession,
    outputFile: File,
    cellWidth: Int,
    cellHeight: Int
): Uri? = CameraFragment.stitchExportMutex.withLock {
    // Stops before the gallery lookup if the job was cancelled while it waited for the lock.
    coroutineContext.ensureActive()
    GlideWatermarkUtils.findExistingGalleryImage(appContext, displayName) ?: run {
        // shouldCancel reports coroutine cancellation to the renderer, so it can abandon a long
        // render.
        val result = CollageExporter().renderCollage(
            CollageExporter.Request(
                session = session,
                outputFile = outputFile,
                requestedCellWidthPx = cellWidth,
                requestedCellHeightPx = cellHeight,
                // Camera shots: the cells follow the captured resolution.
                optimizeCaptureResolution = true,
                featuredFirst = session.config.featuredFirst
            ),
            shouldCancel = { !coroutineContext.isActive }
        )
        // Checks again after rendering, so a job cancelled in the meantime does not copy the file
        // into the gallery.
        coroutineContext.ensureActive()
        GlideWatermarkUtils.copyFileToGallery(appContext, result.outputFile, displayName)
    }
}
