/*
 * Bundles what one export needs: its id, source video, destination file, bitmap overlay and an
 * optional layout.
 */
package com.braviro.photo.watermark_camera.video

import android.net.Uri
import androidx.media3.effect.BitmapOverlay
import java.io.File

data class VideoExportRequest(
    val requestId: String,
    val inputUri: Uri,
    val outputFile: File,
    val bitmapOverlay: BitmapOverlay,
    val canvasLayout: WatermarkLayoutPlanner.Layout?,
)
