/*
 * Draws a brand image over a host view, either through a drawable kept in the view's overlay or
 * directly onto a caller's canvas. updateBrandLayer creates or removes that overlay drawable,
 * stores it in a view tag and starts bitmap decodes on a single background thread. Decoded bitmaps
 * are handed back on the main thread and kept only if the layer's generation and key still match
 * the request. BrandLayerDrawable and drawIndependentBrand both place the bitmap through
 * drawBrand, swapping width and height when the canvas is turned a quarter turn.
 */
package app.watermark.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.utils.WatermarkLayoutCalculator2
import app.resources.ViewIds
import java.io.File
import java.util.concurrent.Executors
import kotlin.math.min

object IndependentBrandLayer {
    fun updateBrandLayer(view: View, info: BaseWatermarkInfo?, rotated: Boolean = false, forceReload: Boolean = false, flipped: Boolean = false) {
        val oldLayer = view.getTag(ViewIds.independent_brand_layer_tag) as? BrandLayerDrawable
        // The layer is shown only when the placement mode is "independent" and isShow is true; a
        // null info or a null pinPaiTu gives false.
        val shouldShow = info?.pinPaiTu?.brandPlacement?.mode == "independent" && info?.pinPaiTu?.isShow == true

        if (!shouldShow) {
            oldLayer?.let {
                view.overlay.remove(it)
                // Bumping the generation makes any decode still in flight for this layer drop its
                // result.
                it.generation++
            }
            view.setTag(ViewIds.independent_brand_layer_tag, null)
            return
        }

        // An existing layer is reused; a new one is added to the overlay once and stored in the
        // tag so later calls find it.
        val layer = oldLayer ?: BrandLayerDrawable(view).also {
            view.overlay.add(it)
            view.setTag(ViewIds.independent_brand_layer_tag, it)
        }
        layer.info = info
        layer.rotated = rotated
        layer.flipped = flipped
        // The visibility check above already needs a non-null pinPaiTu, so this return is not
        // expected to happen.
        val brand = info?.pinPaiTu ?: return
        // editValue is used unless it is blank, in which case value is used.
        val source = File(brand.editValue.ifBlank { brand.value })
        // Modification time and length are part of the key, so a file replaced at the same path
        // decodes again; a missing file gives times and lengths of 0, e.g. "path|0|0".
        val key = source.path + "|" + source.lastModified() + "|" + source.length()
        // A forced reload decodes on the calling thread and raises the generation, so an earlier
        // background result cannot overwrite this bitmap.
        if (forceReload) {
            layer.generation++
            layer.key = key
            layer.bitmap = loader.getBitmap(source, 1024, 1024)
            view.invalidate()
        } else if (layer.key != key) {
            layer.key = key
            layer.generation++
            val generation = layer.generation
            executor.execute {
                decodeAndApply(source, layer, generation, key, view)
            }
        } else view.invalidate()
    }

    /**
     * Runs on the executor thread; the post moves the bitmap assignment and invalidate onto the
     * main looper.
     */
    private fun decodeAndApply(source: File, layer: BrandLayerDrawable, generation: Int, key: String, view: View) {
        val bitmap = loader.getBitmap(source, 1024, 1024)
        mainHandler.post {
            applyDecoded(layer, generation, key, bitmap, view)
        }
    }

    // Drops results of decodes that were superseded by a newer request.
    private fun applyDecoded(layer: BrandLayerDrawable, generation: Int, key: String, bitmap: Bitmap?, view: View) {
        // Both must match: if a decode for key K starts at generation 3 and the layer is then
        // hidden (generation 4), its result is dropped even though the key is still K.
        if (layer.generation == generation && layer.key == key) {
            layer.bitmap = bitmap
            view.invalidate()
        }
    }

    fun drawIndependentBrand(canvas: Canvas, width: Int, height: Int, info: BaseWatermarkInfo?) {
        val brand = info?.pinPaiTu ?: return
        val brandPlacement = brand.brandPlacement
        if (!brand.isShow || brandPlacement?.mode != "independent") return
        val source = File(brand.editValue.ifBlank { brand.value })
        // The decode size is the smaller canvas side, capped at 2048, e.g. 1080x1920 gives 1080
        // and 3000x4000 gives 2048.
        val maxDimension = (min(width, height)).coerceAtMost(2048)
        val bitmap = loader.getBitmap(source, maxDimension, maxDimension) ?: return
        drawBrand(canvas, width.toFloat(), height.toFloat(), brand, bitmap)
    }

    private fun drawBrand(canvas: Canvas, areaWidth: Float, areaHeight: Float, info: WatermarkItemInfo, bitmap: Bitmap) {
        val placement = info.brandPlacement ?: return
        // Position and size come from WatermarkLayoutCalculator2 using the area size, the bitmap
        // size, the brand scale and the placement.
        val layout = WatermarkLayoutCalculator2.computeLayout(areaWidth, areaHeight, bitmap.width, bitmap.height, info.brandImageScale, placement)
        val dst = RectF(layout.left, layout.top, layout.left + layout.width, layout.top + layout.height)
        val save = canvas.save()
        if (info.brandImageRounded) {
            val path = Path()
            // The corner radius is 8% of the shorter side of the target rectangle, e.g. 200x100
            // gives a radius of 8.
            path.addRoundRect(dst, minOf(layout.width, layout.height) * 0.08f, minOf(layout.width, layout.height) * 0.08f, Path.Direction.CW)
            canvas.clipPath(path)
        }
        canvas.drawBitmap(bitmap, null, dst, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        // Restoring to the saved count removes the rounded clip before anything else draws on the
        // canvas.
        canvas.restoreToCount(save)
    }

    fun drawRotated(canvas: Canvas, width: Int, height: Int, info: BaseWatermarkInfo?, rotated: Boolean) {
        val save = canvas.save()
        try {
            // After translating by width and rotating 90°, the point (x, y) lands at (width − y,
            // x), so the drawing area is height wide and width tall.
            if (rotated) {
                canvas.translate(width.toFloat(), 0f)
                canvas.rotate(90f)
                drawIndependentBrand(canvas, height, width, info)
            } else {
                drawIndependentBrand(canvas, width, height, info)
            }
        } finally {
            canvas.restoreToCount(save)
        }
    }

    /**
     * Takes the overlay layer off for the length of block and puts it back in finally, even if
     * block throws.
     */
    fun withoutBrandLayer(view: View, block: () -> Unit) {
        val layer = view.getTag(ViewIds.independent_brand_layer_tag) as? BrandLayerDrawable
        layer?.let { view.overlay.remove(it) }
        try {
            block()
        } finally {
            layer?.let {
                view.overlay.add(it)
            }
        }
    }

    private val loader = BitmapCache()
    /**
     * With one daemon thread, decodes run in the order they are submitted and do not keep the
     * process alive.
     */
    private val executor = Executors.newSingleThreadExecutor {
        Thread(it, "independent-brand").apply { isDaemon = true }
    }
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Its fields are written by updateBrandLayer and its bitmap by applyDecoded or a forced
     * reload; generation and key tell these writers which results are current.
     */
    private class BrandLayerDrawable(private val host: View) : Drawable() {
        var info: BaseWatermarkInfo? = null
        var rotated = false
        var flipped = false
        var bitmap: Bitmap? = null
        var generation = 0
        var key = ""

        override fun draw(canvas: Canvas) {
            val bitmap = bitmap ?: return
            val brand = info?.pinPaiTu ?: return
            // Visibility is checked again at draw time, and nothing is drawn before the host has a
            // size.
            if (!brand.isShow || brand.brandPlacement?.mode != "independent" || host.width <= 0 || host.height <= 0) return
            val save = canvas.save()
            if (rotated) {
                if (flipped) {
                    // Flipped uses the opposite quarter turn: (x, y) lands at (y, height − x),
                    // which also swaps the area's sides.
                    canvas.translate(0f, host.height.toFloat())
                    canvas.rotate(-90f)
                } else {
                    canvas.translate(host.width.toFloat(), 0f)
                    canvas.rotate(90f)
                }
                drawBrand(canvas, host.height.toFloat(), host.width.toFloat(), brand, bitmap)
            } else drawBrand(canvas, host.width.toFloat(), host.height.toFloat(), brand, bitmap)
            canvas.restoreToCount(save)
        }

        // Alpha and color filters are ignored; the opacity is translucent because the brand covers
        // only part of the view.
        override fun setAlpha(alpha: Int) = Unit
        override fun setColorFilter(colorFilter: ColorFilter?) = Unit
        @Suppress("DEPRECATION")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
