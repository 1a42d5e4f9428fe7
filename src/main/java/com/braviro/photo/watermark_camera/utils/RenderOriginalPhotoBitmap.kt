package com.braviro.photo.watermark_camera.utils

import android.graphics.Bitmap
import com.bumptech.glide.request.FutureTarget

/**
 * get() blocks until Glide finishes; a failed load throws instead of returning null.
 */
internal suspend fun renderOriginalPhotoBitmap(target: FutureTarget<Bitmap>): Bitmap? = target.get()
