package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.braviro.photo.watermark_camera.utils.LogoConfigStore
import com.braviro.photo.watermark_camera.utils.Size2
import com.braviro.photo.watermark_camera.utils.SizeCalculator

class WatermarkDrawer(private val context: Context) {
    private var bitmap: Bitmap? = null
    private var style: Size2? = null
    private var mode: Int = 0
    private var layer: SizeCalculator.OfficialLogoRenderSnapshot? = null

    /**
     * Recycles the bitmap only if it is still live, then clears every cached field.
     */
    fun reset() {
        bitmap?.let { current ->
            if (!current.isRecycled) {
                current.recycle()
            }
        }
        bitmap = null
        style = null
        mode = 0
        layer = null
    }

    fun draw(canvas: Canvas, options: DrawOptions) {
        // Shared logo configuration is reset before this drawer's own state.
        LogoConfigStore.reset()
        reset()
    }

    abstract class DrawOptions {}
}
