package com.braviro.photo.watermark_camera.utils

import android.graphics.Bitmap
import android.view.View
import java.io.IOException

internal suspend fun renderOriginalPhotoRegion(
    view: View,
    path: String,
    counterClockwiseTurns: Int,
): Bitmap? {
    // Unreadable or invalid sources give null; other errors, including cancellation, are rethrown.
    return runCatching {
        GlideWatermarkUtils.RegionBitmapSource.create(view.context, path, counterClockwiseTurns)
    }.getOrElse { error ->
        when (error) {
            is IOException, is IllegalArgumentException -> null
            else -> throw error
        }
    }
}
