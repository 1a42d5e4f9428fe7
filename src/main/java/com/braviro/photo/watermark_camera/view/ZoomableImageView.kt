/*
 * Shows an image that can be pinch-zoomed, double-tap-zoomed and panned, and draws a separately
 * decoded tile of the visible area over it. All geometry lives in drawMatrix: gestures and the
 * zoom animator change it, constrainTranslation keeps it in bounds, and each change is pushed to
 * imageMatrix. Each change also schedules a delayed request to the TileRegionLoader started by
 * loadImage, which answers through updateRegion and updateImageSize. The drawable comes from the
 * usual ImageView setters, and its intrinsic size is the coordinate space every mapping uses.
 */
package com.braviro.photo.watermark_camera.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import gesture.ZoomGestureRules
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.max
import kotlin.math.min

class ZoomableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Single source of truth for drawable-to-view mapping; scale and baseScale are kept in step
     * with it.
     */
    private val drawMatrix = Matrix()
    private val matrixValues = FloatArray(9)
    private val contentRect = RectF()
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    /**
     * Held as one instance so removeCallbacks can drop a pending request before a new one is
     * posted.
     */
    private val regionUpdateRunnable = Runnable { runRegionUpdate() }
    private val gestureDetector: GestureDetector
    private val scaleDetector: ScaleGestureDetector

    private var regionDecoder: TileRegionLoader? = null
    private var regionBitmap: TileRegionLoader.Tile? = null
    var onOriginalUnavailable: (() -> Unit)? = null

    /**
     * Set only from the loader's size callback, not from layout; zero means no size has arrived
     * yet, which blocks region requests.
     */
    private var viewWidth = 0
    private var viewHeight = 0
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * Fit-to-view scale set by fitImage; zoom is clamped between this and getMaxScaleFactor()
     * times it.
     */
    private var baseScale = 1f
    private var scale = 1f
    private var zoomAnimator: ValueAnimator? = null

    init {
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(event: MotionEvent): Boolean = true

            override fun onDoubleTap(event: MotionEvent): Boolean {
                animateZoomAt(
                    ZoomGestureRules.doubleTapScale(isZoomed(), baseScale, getMaxScaleFactor()),
                    event.x,
                    event.y
                )
                return true
            }
        })
        scaleDetector = ScaleGestureDetector(
            context,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    // Multiplies the current scale by this frame's factor, so successive frames
                    // compound the pinch.
                    applyScaleAt(scale * detector.scaleFactor, detector.focusX, detector.focusY)
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
        )
        // MATRIX scale type is required for imageMatrix to be honored when drawing.
        scaleType = ImageView.ScaleType.MATRIX
    }

    fun loadImage(uri: Uri) {
        // Cancels the previous loader and drops its tile before a new one starts.
        release()
        regionDecoder = TileRegionLoader(
            context,
            ::updateRegion,
            ::updateImageSize
        ).also { it.load(uri) }
    }

    fun resetZoom() {
        zoomAnimator?.cancel()
        fitImage()
    }

    /**
     * Allows 1% tolerance, so with baseScale 0.5 the view counts as zoomed only above 0.505.
     */
    fun isZoomed(): Boolean = scale > baseScale * 1.01f

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        zoomAnimator?.cancel()
        // Posted so fitting runs after layout; fitImage returns early while width or height is
        // still zero.
        post { fitImageAfterLayout() }
    }

    override fun setImageURI(uri: Uri?) {
        super.setImageURI(uri)
        zoomAnimator?.cancel()
        post { fitImageAfterLayout() }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        post { fitImageAfterLayout() }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (ZoomGestureRules.shouldCancelBeforeTouch(
                event.actionMasked == MotionEvent.ACTION_DOWN,
                event.actionMasked == MotionEvent.ACTION_POINTER_DOWN
            )
        ) {
            zoomAnimator?.cancel()
        }
        scaleDetector.onTouchEvent(event)
        val consumed = gestureDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                lastTouchY = event.y
                // Lets the parent intercept a fresh drag unless the image is zoomed.
                parent?.requestDisallowInterceptTouchEvent(isZoomed())
            }
            MotionEvent.ACTION_POINTER_DOWN -> parent?.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_POINTER_UP -> {
                // The pointer that becomes index 0 after the lift is the one measured from next.
                val remainingIndex = if (event.actionIndex == 0) 1 else 0
                lastTouchX = event.getX(remainingIndex)
                lastTouchY = event.getY(remainingIndex)
            }
            MotionEvent.ACTION_MOVE -> {
                // Panning happens only when zoomed, not during a pinch and with one pointer.
                if (isZoomed() && !scaleDetector.isInProgress && event.pointerCount == 1) {
                    val dx = event.x - lastTouchX
                    val dy = event.y - lastTouchY
                    val displayRect = getDisplayRect()
                    val shouldDelegateToParent = ZoomGestureRules.shouldReleaseToParent(
                        true,
                        dx,
                        dy,
                        displayRect.left,
                        displayRect.right,
                        width
                    )
                    if (shouldDelegateToParent) {
                        parent?.requestDisallowInterceptTouchEvent(false)
                        // The parent takes over the drag here; the remaining steps of this event
                        // are skipped.
                        return false
                    }
                    drawMatrix.postTranslate(dx, dy)
                    constrainTranslation()
                    imageMatrix = drawMatrix
                    scheduleRegionUpdate()
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                // Updated on every move, even without panning, so the next delta does not jump.
                lastTouchX = event.x
                lastTouchY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        if (ZoomGestureRules.shouldCancelAfterTouch(
                event.actionMasked == MotionEvent.ACTION_DOWN,
                event.actionMasked == MotionEvent.ACTION_POINTER_DOWN
            )
        ) {
            zoomAnimator?.cancel()
        }
        // Claiming the event while zoomed or multi-touch keeps the rest of the gesture arriving
        // here.
        return consumed || isZoomed() || event.pointerCount > 1
    }

    override fun onDraw(canvas: Canvas) {
        val region = regionBitmap
        val drawable = drawable
        if (region != null && drawable != null && !region.bitmap.isRecycled) {
            // Maps the decoded tile from original-image coordinates onto the view
            val orientedMatrix = Matrix(region.rawToOriented).apply {
                // Scales from the tile's full-image size to the drawable's size, e.g. width 4000
                // onto a 1000-wide drawable gives 0.25.
                postScale(
                    drawable.intrinsicWidth.toFloat() / region.width,
                    drawable.intrinsicHeight.toFloat() / region.height
                )
                postConcat(drawMatrix)
            }
            val region2 = RectF(region.rawRect)
            orientedMatrix.mapRect(region2)
            val check = canvas.save()
            // The drawable is drawn everywhere except where the tile will cover it.
            canvas.clipOutRect(region2)
            super.onDraw(canvas)
            canvas.restoreToCount(check)
            val check2 = canvas.save()
            canvas.concat(orientedMatrix)
            canvas.drawBitmap(region.bitmap, null, RectF(region.rawRect), paint)
            canvas.restoreToCount(check2)
            return
        }
        super.onDraw(canvas)
    }

    override fun onDetachedFromWindow() {
        release()
        zoomAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    private fun animateZoomAt(target: Float, focusX: Float, focusY: Float) {
        zoomAnimator?.cancel()
        // Animates from the current scale to the clamped target over 180 ms, applying each value
        // about the same focus point.
        zoomAnimator = ValueAnimator.ofFloat(scale, target.coerceIn(baseScale, getMaxScaleFactor() * baseScale)).apply {
            duration = 180L
            interpolator = DecelerateInterpolator()
            addUpdateListener { animator ->
                applyScaleAt(animator.animatedValue as Float, focusX, focusY)
            }
            start()
        }
    }

    private fun applyScaleAt(target: Float, focusX: Float, focusY: Float) {
        val newScale = target.coerceIn(baseScale, getMaxScaleFactor() * baseScale)
        // Ratio to the current scale, so scale 1 to target 1.5 posts a 1.5 scale about the focus.
        val scaleDelta = newScale / scale
        drawMatrix.postScale(scaleDelta, scaleDelta, focusX, focusY)
        scale = newScale
        constrainTranslation()
        imageMatrix = drawMatrix
        scheduleRegionUpdate()
    }

    // Centers the image when smaller than the view, otherwise keeps its edges from leaving the view
    private fun constrainTranslation() {
        val drawableLocal = drawable ?: return
        val intrinsicWidth = drawableLocal.intrinsicWidth.toFloat()
        val intrinsicHeight = drawableLocal.intrinsicHeight.toFloat()
        contentRect.set(0f, 0f, intrinsicWidth, intrinsicHeight)
        drawMatrix.mapRect(contentRect)
        val viewW = width.toFloat()
        val viewH = height.toFloat()

        // With view width 1080 and content 800 wide at left 100, the shift is (1080 - 800) / 2 -
        // 100 = 40, centering it; content 2000 wide at left 50 shifts by -50.
        val deltaX = when {
            contentRect.width() <= viewW -> (viewW - contentRect.width()) / 2f - contentRect.left
            contentRect.left > 0f -> -contentRect.left
            contentRect.right < viewW -> viewW - contentRect.right
            else -> 0f
        }
        val deltaY = when {
            contentRect.height() <= viewH -> (viewH - contentRect.height()) / 2f - contentRect.top
            contentRect.top > 0f -> -contentRect.top
            contentRect.bottom < viewH -> viewH - contentRect.bottom
            else -> 0f
        }
        drawMatrix.postTranslate(deltaX, deltaY)
        drawMatrix.getValues(matrixValues)
        // Only scales and translations are applied to drawMatrix, so MSCALE_X holds the uniform
        // scale.
        scale = matrixValues[Matrix.MSCALE_X]
    }

    private fun fitImageAfterLayout() {
        fitImage()
    }

    private fun fitImage() {
        val drawableLocal = drawable ?: return
        val availableWidth = width - paddingLeft - paddingRight
        val availableHeight = height - paddingTop - paddingBottom
        if (availableWidth <= 0 || availableHeight <= 0 ||
            drawableLocal.intrinsicWidth <= 0 || drawableLocal.intrinsicHeight <= 0
        ) {
            return
        }

        // For a 1080x1920 area and a 1000x2000 drawable, min(1.08, 0.96) gives 0.96, and
        // translateX becomes (1080 - 960) / 2 = 60.
        val fitScale = min(
            availableWidth / drawableLocal.intrinsicWidth.toFloat(),
            availableHeight / drawableLocal.intrinsicHeight.toFloat()
        )
        val translateX = paddingLeft + (availableWidth - drawableLocal.intrinsicWidth * fitScale) / 2f
        val translateY = paddingTop + (availableHeight - drawableLocal.intrinsicHeight * fitScale) / 2f

        baseScale = fitScale
        scale = fitScale
        // Resets any zoom and pan, making the fitted scale both the current and the minimum scale.
        drawMatrix.reset()
        drawMatrix.setScale(fitScale, fitScale)
        drawMatrix.postTranslate(translateX, translateY)
        imageMatrix = drawMatrix
        scheduleRegionUpdate()
    }

    /**
     * Drawable bounds in view coordinates, used to decide whether a pan hands the drag to the
     * parent.
     */
    private fun getDisplayRect(): RectF {
        val drawableLocal = drawable ?: return RectF()
        return RectF(0f, 0f, drawableLocal.intrinsicWidth.toFloat(), drawableLocal.intrinsicHeight.toFloat()).also {
            drawMatrix.mapRect(it)
        }
    }

    private fun getMaxScaleFactor(): Float {
        val intrinsicWidth = drawable?.intrinsicWidth ?: 1
        // At least 2.5; with viewWidth 4000, intrinsic width 1000 and baseScale 0.5 the limit is
        // 4000 / 500 = 8, and with viewWidth 0 it is 2.5.
        return max(2.5f, viewWidth.toFloat() / (intrinsicWidth * baseScale))
    }

    private fun scheduleRegionUpdate() {
        // Each call restarts the 80 ms delay, so a continuous gesture yields one request once it
        // pauses.
        removeCallbacks(regionUpdateRunnable)
        if (regionDecoder != null && viewWidth > 0) {
            postDelayed(regionUpdateRunnable, 80L)
        }
    }

    private fun runRegionUpdate() {
        updateVisibleRegion()
    }

    private fun updateVisibleRegion() {
        val drawableLocal = drawable ?: return
        if (viewWidth <= 0) return
        // The inverse maps the view rectangle back into drawable coordinates.
        val inverse = Matrix()
        if (!drawMatrix.invert(inverse)) return

        val visibleRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        inverse.mapRect(visibleRect)
        // Clipped to the drawable's bounds; a view showing no part of the image sends no request.
        if (!visibleRect.intersect(0f, 0f, drawableLocal.intrinsicWidth.toFloat(), drawableLocal.intrinsicHeight.toFloat())) {
            return
        }

        // Visible area as fractions of the image size
        visibleRect.set(
            visibleRect.left / drawableLocal.intrinsicWidth,
            visibleRect.top / drawableLocal.intrinsicHeight,
            visibleRect.right / drawableLocal.intrinsicWidth,
            visibleRect.bottom / drawableLocal.intrinsicHeight
        )
        // Second argument example: scale 2, intrinsic width 1000 and viewWidth 4000 give 0.5.
        regionDecoder?.requestTile(
            visibleRect,
            scale * drawableLocal.intrinsicWidth / viewWidth
        )
    }

    private fun updateRegion(tile: TileRegionLoader.Tile?) {
        if (tile == null) {
            // A null tile is reported to the owner through the callback and leaves the current
            // tile in place.
            onOriginalUnavailable?.invoke()
            return
        }
        // The previous tile's bitmap is recycled before replacement; onDraw skips a tile whose
        // bitmap is recycled.
        regionBitmap?.bitmap?.recycle()
        regionBitmap = tile
        invalidate()
    }

    private fun updateImageSize(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        scheduleRegionUpdate()
    }

    fun release() {
        removeCallbacks(regionUpdateRunnable)
        regionDecoder?.cancel()
        regionDecoder = null
        regionBitmap?.bitmap?.recycle()
        regionBitmap = null
        // Zeroing the size stops scheduleRegionUpdate from posting until a new loader reports a
        // size.
        viewWidth = 0
        viewHeight = 0
        invalidate()
    }
}
