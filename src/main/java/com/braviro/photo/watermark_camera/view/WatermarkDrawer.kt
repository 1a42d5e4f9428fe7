package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import com.braviro.photo.watermark_camera.utils.OfficialLogoRenderSnapshot
import com.braviro.photo.watermark_camera.utils.SizeCalculator
import com.braviro.photo.watermark_camera.utils.WatermarkRenderer

class WatermarkDrawer(private val context: Context) {
    private var bitmap: Bitmap? = null
    private var style: SizeCalculator.Size2? = null
    private var mode: Int = 0
    private var layer: OfficialLogoRenderSnapshot? = null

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

    /**
     * Draws the official logo into the frame. The rendered bitmap is kept while the logo and the
     * frame size stay the same; null options draw nothing.
     */
    fun draw(canvas: Canvas, options: DrawOptions?) {
        options ?: return
        val width = options.frame.width().toInt().coerceAtLeast(1)
        val height = options.frame.height().toInt().coerceAtLeast(1)
        if (bitmap == null || layer != options.logo || style?.width != width || style?.height != height) {
            reset()
            bitmap = WatermarkRenderer.renderSnapshot(context, options.logo, width, height)
            style = SizeCalculator.Size2(width, height)
            mode = options.logo.styleIndex
            layer = options.logo
        }
        bitmap?.let { canvas.drawBitmap(it, null, options.frame, null) }
    }

    /** The official logo to draw and its frame in the preview's coordinates. */
    open class DrawOptions(val logo: OfficialLogoRenderSnapshot, val frame: RectF)
}
