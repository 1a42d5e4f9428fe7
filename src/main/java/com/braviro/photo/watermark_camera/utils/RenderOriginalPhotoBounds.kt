package com.braviro.photo.watermark_camera.utils

import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import java.io.InputStream

internal suspend fun renderOriginalPhotoBounds(path: String, view: View): BitmapFactory.Options {
    return BitmapFactory.Options().apply {
        // Only dimensions are read into these options; no pixel bitmap is allocated.
        inJustDecodeBounds = true
        if (path.startsWith("content://")) {
            val uri = Uri.parse(path)
            view.context.contentResolver.openInputStream(uri)?.use { inputStream: InputStream ->
                BitmapFactory.decodeStream(inputStream, null, this)
            }
        } else {
            BitmapFactory.decodeFile(path, this)
        }
    }
}
