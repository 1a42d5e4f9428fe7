package com.braviro.photo.watermark_camera.utils

import android.graphics.Bitmap
import android.view.View
import com.bumptech.glide.request.FutureTarget

/**
 * Clears the target through GlideWatermarkUtils, using the view's own context.
 */
internal suspend fun renderOriginalPhotoWatermark(view: View, target: FutureTarget<Bitmap>) {
    GlideWatermarkUtils.clearTarget(view.context, target)
}
