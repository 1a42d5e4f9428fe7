/*
 * Provides a themed Context whose font scale is pinned to 1. Its bitmap requests go through a
 * single BitmapCache, which releaseRenderer clears.
 */
package com.braviro.photo.watermark_camera.video

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.view.ContextThemeWrapper
import app.resources.StyleRes
import app.watermark.view.BitmapCache
import app.watermark.view.BitmapLoader
import java.io.File

internal class WatermarkContext(baseContext: Context) : ContextThemeWrapper(
    baseContext,
    StyleRes.Theme_WatermarkCamera
), BitmapLoader {

    private val renderer = BitmapCache()

    init {
        // Fixed font scale so rendered text does not follow the system font size setting.
        applyOverrideConfiguration(Configuration().apply { fontScale = 1f })
    }

    override fun loadBitmap(file: File, width: Int, height: Int): Bitmap? {
        // A null result from the cache is passed straight back to the caller.
        return renderer.getBitmap(file, width, height)
    }

    fun releaseRenderer() {
        renderer.clearCache()
    }
}
