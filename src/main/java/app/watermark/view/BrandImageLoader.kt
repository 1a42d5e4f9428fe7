/*
 * Loads a brand image file into an ImageView inside set pixel bounds, optionally rounding its
 * corners and resizing the view to the image's ratio, and aligns a related view horizontally.
 * loadWatermark scales the bounds by the item's settings and hands off to loadInto. loadInto
 * builds a request key and stores it as a view tag. It then decodes right away through a
 * BitmapLoader found in the context chain, shows a cached bitmap, or queues a decode on one
 * background thread whose result is posted back to the main thread. Two view tags are shared: the
 * request tag names what the view should show, and the pending tag holds a queued request; results
 * are applied only while these still match. loadInto changes the view directly, so it runs on the
 * main thread, where posted results also land.
 */
package app.watermark.view

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.utils.BrandImageAlignment
import com.braviro.photo.watermark_camera.utils.ImageGeometry
import com.braviro.photo.watermark_camera.utils.ZoomConverter
import java.io.File
import java.util.concurrent.Executors
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import kotlin.math.min

object BrandImageLoader {
    /**
     * Everything needed to finish one queued decode later; as a data class it compares by all
     * fields, so an identical later request counts as equal in the pending-tag checks.
     */
    private data class PendingPreviewRequest(
        val requestKey: String,
        val file: File,
        val maxWidthPx: Int,
        val maxHeightPx: Int,
        val resizeToImageRatio: Boolean,
        val rounded: Boolean
    )

    /**
     * One cache shared by the synchronous cache lookup, the background decodes and refreshPending.
     */
    private val decoder = BitmapCache()
    /**
     * A single worker runs decodes one at a time in submission order; as a daemon thread it does
     * not keep the process alive.
     */
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "brand-image-preview").apply { isDaemon = true }
    }
    /**
     * Background results are posted here so that views are only touched on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadWatermark(
        context: Context,
        imageView: ImageView,
        alignmentView: View,
        file: File,
        item: WatermarkItemInfo,
        maxWidthPx: Int,
        maxHeightPx: Int,
        resizeToImageRatio: Boolean = true,
        widthLimitPx: Int = Int.MAX_VALUE
    ) {
        // Alignment is set before the load starts, so it applies even when the image later fails
        // to decode.
        applyAlignment(alignmentView, item.brandImageAlignment)
        // The width bound is the scaled width capped by widthLimitPx, so a scaled 300 with a limit
        // of 240 becomes 240; the height bound is scaled but not capped.
        loadInto(
            context = context,
            imageView = imageView,
            file = file,
            maxWidthPx = min(
                ZoomConverter.scaleDimension(maxWidthPx, item.brandImageScale),
                widthLimitPx
            ),
            maxHeightPx = ZoomConverter.scaleDimension(maxHeightPx, item.brandImageScale),
            resizeToImageRatio = resizeToImageRatio,
            rounded = item.brandImageRounded
        )
    }

    fun loadInto(
        context: Context,
        imageView: ImageView,
        file: File,
        maxWidthPx: Int,
        maxHeightPx: Int,
        resizeToImageRatio: Boolean = true,
        rounded: Boolean = false
    ) {
        // Scales the image down to fit inside the view without cropping, and lets the view bounds
        // follow the image's aspect ratio.
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageView.adjustViewBounds = true
        // Zero or negative bounds become 1, e.g. 0 → 1, so the key and decode sizes stay positive.
        val normalizedMaxWidth = maxWidthPx.coerceAtLeast(1)
        val normalizedMaxHeight = maxHeightPx.coerceAtLeast(1)
        // Identifies the file version and requested output; an equal tag means the view already shows it.
        val requestKey = listOf(
            file.absolutePath,
            file.lastModified(),
            file.length(),
            normalizedMaxWidth,
            normalizedMaxHeight,
            resizeToImageRatio,
            rounded
        ).joinToString("|")
        // Also returns while an equal request is still decoding, because the tag is set before the
        // decode finishes and the queued result fills the view later.
        if (imageView.getTag(ViewIds.brand_image_request_tag) == requestKey) return
        // Set before any decode so that showBitmap rejects results still arriving for older keys.
        imageView.setTag(ViewIds.brand_image_request_tag, requestKey)

        // With a host, decoding runs on this thread; clearing the pending tag makes applyDecoded
        // drop any queued result from an earlier request.
        val host = context.findHost()
        if (host != null) {
            imageView.setTag(ViewIds.brand_image_pending_request_tag, null)
            showBitmap(
                imageView,
                requestKey,
                host.loadBitmap(file, normalizedMaxWidth, normalizedMaxHeight),
                normalizedMaxWidth,
                normalizedMaxHeight,
                resizeToImageRatio,
                rounded
            )
            return
        }

        // A cache hit is shown at once, and again any older pending request is cancelled by
        // clearing its tag.
        val cachedBitmap = decoder.getCachedBitmap(file, normalizedMaxWidth, normalizedMaxHeight)
        if (cachedBitmap != null) {
            imageView.setTag(ViewIds.brand_image_pending_request_tag, null)
            showBitmap(
                imageView,
                requestKey,
                cachedBitmap,
                normalizedMaxWidth,
                normalizedMaxHeight,
                resizeToImageRatio,
                rounded
            )
            return
        }

        // Clears the previous image so the old file is not shown under the new key while decoding.
        imageView.setImageDrawable(null)
        val request = PendingPreviewRequest(
            requestKey = requestKey,
            file = file,
            maxWidthPx = normalizedMaxWidth,
            maxHeightPx = normalizedMaxHeight,
            resizeToImageRatio = resizeToImageRatio,
            rounded = rounded
        )
        // applyDecoded and refreshPending show this result only while the pending tag still equals
        // this request.
        imageView.setTag(ViewIds.brand_image_pending_request_tag, request)
        executor.execute {
            // Runs on the worker thread; a null bitmap still goes back so that showBitmap can
            // clear the view.
            val bitmap = decoder.getBitmap(file, normalizedMaxWidth, normalizedMaxHeight)
            mainHandler.post {
                applyDecoded(
                    imageView = imageView,
                    request = request,
                    requestKey = requestKey,
                    bitmap = bitmap,
                    maxWidthPx = normalizedMaxWidth,
                    maxHeightPx = normalizedMaxHeight,
                    resizeToImageRatio = resizeToImageRatio,
                    rounded = rounded
                )
            }
        }
    }

    // Decodes still-pending requests synchronously for every image view in the hierarchy.
    internal fun refreshPending(root: View) {
        // Requests whose key has since been replaced on the view are skipped and left to
        // applyDecoded to discard.
        if (root is ImageView) {
            val request = root.getTag(ViewIds.brand_image_pending_request_tag) as? PendingPreviewRequest
            if (request != null && root.getTag(ViewIds.brand_image_request_tag) == request.requestKey) {
                val bitmap = decoder.getBitmap(request.file, request.maxWidthPx, request.maxHeightPx)
                // Showing the result and clearing the tag here means the queued background result
                // later finds no pending tag and is dropped.
                if (root.getTag(ViewIds.brand_image_pending_request_tag) == request) {
                    root.setTag(ViewIds.brand_image_pending_request_tag, null)
                    showBitmap(
                        root,
                        request.requestKey,
                        bitmap,
                        request.maxWidthPx,
                        request.maxHeightPx,
                        request.resizeToImageRatio,
                        request.rounded
                    )
                }
            }
        }
        // Walks the whole tree depth first, so nested image views are refreshed too.
        if (root is ViewGroup) {
            for (index in 0 until root.childCount) {
                refreshPending(root.getChildAt(index))
            }
        }
    }

    private fun showBitmap(
        imageView: ImageView,
        requestKey: String,
        bitmap: Bitmap?,
        maxWidthPx: Int,
        maxHeightPx: Int,
        resizeToImageRatio: Boolean,
        rounded: Boolean
    ) {
        // Drops the result when the view has since been given another request key.
        if (imageView.getTag(ViewIds.brand_image_request_tag) != requestKey) return
        if (bitmap == null) {
            // Clearing the key after a failed decode lets a later loadInto with the same key try
            // again instead of returning early.
            imageView.setTag(ViewIds.brand_image_request_tag, null)
            imageView.setImageDrawable(null)
            return
        }
        // The nearest WatermarkView ancestor is notified, then the layout size is set to the
        // bitmap's size fitted inside the bounds.
        if (resizeToImageRatio) {
            imageView.notifyParentInvalidate()
            imageView.sizeView(bitmap.width, bitmap.height, maxWidthPx, maxHeightPx)
        }
        if (rounded) {
            RoundedBitmapDrawableFactory.create(imageView.resources, bitmap).apply {
                // Radius is the smaller of 8dp and a quarter of the shorter side: density 2 and a
                // 100x40 bitmap give min(16, 10) = 10px.
                setCornerRadius(
                    min(
                        8f * imageView.resources.displayMetrics.density,
                        min(bitmap.width, bitmap.height) / 4f
                    )
                )
                setAntiAlias(true)
                imageView.setImageDrawable(this)
            }
        } else {
            imageView.setImageBitmap(bitmap)
        }
    }

    /**
     * Maps the stored alignment to a horizontal gravity; only FrameLayout and LinearLayout params
     * are changed, and other parent types leave the view as it is.
     */
    fun applyAlignment(view: View, alignmentValue: String?) {
        val horizontalGravity = when (BrandImageAlignment.fromStorageValue(alignmentValue)) {
            BrandImageAlignment.LEFT -> Gravity.START
            BrandImageAlignment.RIGHT -> Gravity.END
            BrandImageAlignment.CENTER -> Gravity.CENTER_HORIZONTAL
        }
        // Keeps an explicit vertical gravity; otherwise centers vertically.
        when (val params = view.layoutParams) {
            is FrameLayout.LayoutParams -> {
                // A negative gravity, such as FrameLayout's unspecified -1, is treated as having
                // no vertical part; e.g. BOTTOM|START with RIGHT alignment becomes BOTTOM|END.
                params.gravity = horizontalGravity or (
                    params.gravity.takeIf { it >= 0 }
                        ?.let { it and Gravity.VERTICAL_GRAVITY_MASK }
                        ?.takeIf { it != 0 }
                        ?: Gravity.CENTER_VERTICAL
                    )
                // Reassigning the params makes the view request a new layout so that the new
                // gravity takes effect.
                view.layoutParams = params
            }
            is LinearLayout.LayoutParams -> {
                params.gravity = horizontalGravity or (
                    params.gravity.takeIf { it >= 0 }
                        ?.let { it and Gravity.VERTICAL_GRAVITY_MASK }
                        ?.takeIf { it != 0 }
                        ?: Gravity.CENTER_VERTICAL
                    )
                view.layoutParams = params
            }
        }
    }

    /**
     * Unwraps ContextWrapper base contexts until one implements BitmapLoader; null means the cache
     * and background path are used.
     */
    private fun Context.findHost(): BitmapLoader? {
        var current: Context? = this
        while (current != null) {
            if (current is BitmapLoader) return current
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }

    /**
     * Only the first WatermarkView found going up is refreshed; with none in the chain nothing
     * happens.
     */
    private fun ImageView.notifyParentInvalidate() {
        var parent = this.parent
        while (parent != null) {
            if (parent is WatermarkView) {
                parent.refreshScale()
                return
            }
            parent = (parent as? View)?.parent
        }
    }

    /**
     * Writes the fitted width and height into the existing layout params and reassigns them so
     * that layout runs again.
     */
    private fun ImageView.sizeView(
        bitmapWidth: Int,
        bitmapHeight: Int,
        maxWidthPx: Int,
        maxHeightPx: Int
    ) {
        val size = ImageGeometry.fitSize(bitmapWidth, bitmapHeight, maxWidthPx, maxHeightPx)
        layoutParams = layoutParams.apply {
            width = size.width
            height = size.height
        }
    }

    /**
     * Crops fully transparent margins. With keepSource the source is left alone and a copy or crop
     * is returned; without it the source itself may come back, or it is recycled after cropping.
     */
    fun trimTransparentBounds(bitmap: Bitmap, keepSource: Boolean = false): Bitmap {
        if (!bitmap.hasAlpha() || bitmap.width <= 1 || bitmap.height <= 1) {
            return if (keepSource) bitmap.copy(Bitmap.Config.ARGB_8888, false) else bitmap
        }
        // Reads every pixel into one array, so a 1000x500 bitmap needs 500,000 ints, about 2 MB.
        val pixels = IntArray(bitmap.width * bitmap.height).also {
            bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        }
        val bounds = ImageGeometry.findContentBounds(pixels, bitmap.width, bitmap.height)
            ?: return if (keepSource) bitmap.copy(Bitmap.Config.ARGB_8888, false) else bitmap
        if (bounds.left == 0 && bounds.top == 0 && bounds.rightExclusive == bitmap.width && bounds.bottomExclusive == bitmap.height) {
            return if (keepSource) bitmap.copy(Bitmap.Config.ARGB_8888, false) else bitmap
        }
        // createBitmap can hand back the source object itself, so the source is recycled only when
        // a separate bitmap was produced.
        return Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width, bounds.height).also {
            if (!keepSource && it !== bitmap) bitmap.recycle()
        }
    }

    /**
     * Runs on the main thread; a result whose request was replaced by a newer loadInto, a
     * synchronous path or refreshPending is ignored, and showBitmap then checks the key.
     */
    private fun applyDecoded(
        imageView: ImageView,
        request: PendingPreviewRequest,
        requestKey: String,
        bitmap: Bitmap?,
        maxWidthPx: Int,
        maxHeightPx: Int,
        resizeToImageRatio: Boolean,
        rounded: Boolean
    ) {
        if (imageView.getTag(ViewIds.brand_image_pending_request_tag) != request) return
        imageView.setTag(ViewIds.brand_image_pending_request_tag, null)
        showBitmap(imageView, requestKey, bitmap, maxWidthPx, maxHeightPx, resizeToImageRatio, rounded)
    }
}
