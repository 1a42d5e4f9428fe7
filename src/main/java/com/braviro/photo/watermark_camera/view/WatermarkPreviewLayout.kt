/*
 * Lays out children like a FrameLayout but draws them and routes touches through an extra
 * per-child transform: a 180-degree rotation about the layout centre when clockwiseLandscape is
 * set, and a scale and offset that fits chosen children into previewBounds when that is set.
 * applyChildTransform builds that matrix. drawChild concatenates it onto the canvas,
 * getChildBounds and dispatchTouchEvent use it for hit-testing, and dispatchEventToChild inverts
 * it to move events into child coordinates. After the children draw, dispatchDraw paints a QR
 * overlay and a logo overlay on top. The companion's drawView flags every nested layout so the
 * hierarchy renders without these transforms and overlays, then clears the flags.
 */
package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.braviro.photo.watermark_camera.utils.LocationQrCode
import app.resources.ViewIds
import app.watermark.view.WatermarkInfoView3
import app.watermark.view.WatermarkView2

open class WatermarkPreviewLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Read on every draw. A result that is not WatermarkDrawer.DrawOptions reaches the overlay as
     * null.
     */
    var photoOfficialLogoFrame: (() -> Any?)? = null

    /**
     * Rotates the marked children and the logo overlay. While previewBounds is null it also
     * switches touch handling to the manual hit-test path.
     */
    var clockwiseLandscape: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    var showLocationQr: (() -> Boolean)? = null
    var fitFixedCorners: Boolean = false
    /**
     * When previewBounds is set and no transformed child took the gesture, false makes the event
     * go unhandled; true falls back to normal FrameLayout dispatch.
     */
    var allowUntransformedPreviewTouches: Boolean = false
    /**
     * Stores a copy, so later edits to the caller's RectF take effect only through this setter,
     * which also invalidates.
     */
    var previewBounds: RectF? = null
        set(value) {
            if (field == value) return
            field = value?.let { RectF(it) }
            invalidate()
        }

    // Set while drawView renders the hierarchy; overlays and child transforms are skipped then.
    private var inTraversal: Boolean = false
    /**
     * Child that took ACTION_DOWN. Later events of the gesture go straight to it until UP, CANCEL
     * or a false return.
     */
    private var touchedChild: View? = null
    /**
     * Lazy, so the bitmap is encoded only the first time the QR overlay is drawn.
     */
    private val locationQrBitmap by lazy { createLocationQrBitmap() }
    private val watermarkOverlay = WatermarkDrawer(context)
    private val childTransform = Matrix()

    /**
     * Rotated or scaled children can draw outside their layout slot, so clipping is turned off.
     */
    init {
        clipChildren = false
        clipToPadding = false
    }

    private fun getLocationQrPreview(): Bitmap = locationQrBitmap

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (!inTraversal && showLocationQr?.invoke() == true) {
            LocationQrCode.drawQrOverlay(canvas, getLocationQrPreview(), width, height)
        }

        val logoFrame = photoOfficialLogoFrame
        if (!inTraversal && logoFrame != null) {
            val saveCount = canvas.save()
            try {
                // Uses the same pivot as the rotated children, so the logo turns with them.
                if (clockwiseLandscape) {
                    canvas.rotate(180f, width / 2f, height / 2f)
                }
                watermarkOverlay.draw(canvas, logoFrame() as? WatermarkDrawer.DrawOptions)
            } finally {
                canvas.restoreToCount(saveCount)
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Rotation-only path: on DOWN, children are tried topmost first against their transformed
        // bounds. The first that accepts the event claims the gesture; if none does, this view's
        // own onTouchEvent handles it.
        if (clockwiseLandscape && previewBounds == null) {
            if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
                touchedChild = null
                for (index in childCount - 1 downTo 0) {
                    val child = getChildAt(index)
                    if (child.visibility == View.VISIBLE &&
                        getChildBounds(child).contains(ev.x, ev.y) && dispatchEventToChild(child, ev)
                    ) {
                        touchedChild = child
                        return true
                    }
                }
                return onTouchEvent(ev)
            }
        } else if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            // The other path only picks the topmost child whose transformed rect contains the
            // point, without asking whether it accepts. Children with no extra transform are
            // skipped and left to super.
            val children = (childCount - 1 downTo 0).map { getChildAt(it) }
            touchedChild = children.firstOrNull { child ->
                val matrix = Matrix()
                if (!applyChildTransform(child, matrix)) return@firstOrNull false

                val rect = child.getViewRect()
                matrix.mapRect(rect)
                rect.contains(ev.x, ev.y)
            }
        }

        val child = touchedChild ?: run {
            if (clockwiseLandscape && previewBounds == null) {
                return onTouchEvent(ev)
            }
            if (previewBounds != null && !allowUntransformedPreviewTouches) return false
            return super.dispatchTouchEvent(ev)
        }
        // Cleared on a false return as well, so a refused gesture is not routed to that child
        // again.
        return dispatchEventToChild(child, ev).also {
            if (!it || ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
                touchedChild = null
            }
        }
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        // Save and restore keep this child's transform from affecting later siblings.
        val saveCount = canvas.save()
        try {
            if (applyChildTransform(child, childTransform)) {
                canvas.concat(childTransform)
            }
            return super.drawChild(canvas, child, drawingTime)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * Gives the child's rect in this layout's coordinates, after its own matrix and, if present,
     * the extra transform.
     */
    fun getChildBounds(child: View): RectF {
        val rect = child.getViewRect()
        val transform = Matrix()
        if (applyChildTransform(child, transform)) transform.mapRect(rect)
        return rect
    }

    // Maps the event into the child's local coordinates, including the extra transform applied on draw.
    private fun dispatchEventToChild(child: View, event: MotionEvent): Boolean {
        val transform = Matrix()
        applyChildTransform(child, transform)
        // The pre-operations compose parent-from-local (child matrix, then left/top offset, then
        // the extra transform), so the inverse maps a parent point into child space. With only the
        // rotation on a 100x200 layout and the child at 0,0, point (90,190) becomes (10,10).
        transform.preTranslate(child.left.toFloat(), child.top.toFloat())
        transform.preConcat(child.matrix)
        val inverse = Matrix()
        if (!transform.invert(inverse)) return false

        // The copy is transformed, so the caller's event keeps its coordinates.
        val transformedEvent = MotionEvent.obtain(event)
        return try {
            transformedEvent.transform(inverse)
            child.dispatchTouchEvent(transformedEvent)
        } finally {
            transformedEvent.recycle()
        }
    }

    /**
     * Resets result and returns whether it now holds a transform. It returns false for hidden or
     * zero-size children and while drawView is running.
     */
    fun applyChildTransform(child: View, result: Matrix): Boolean {
        result.reset()
        if (inTraversal || child.visibility != View.VISIBLE || child.width <= 0 || child.height <= 0) return false

        val rotateChild = clockwiseLandscape &&
            (
                (child is WatermarkView2 && !child.moveTop) ||
                    child.id == ViewIds.tvXcTakePhoto ||
                    child.id == ViewIds.workTimeStatusLayout ||
                    child.id == ViewIds.bgWatermark
                )
        if (rotateChild) result.setRotate(180f, width / 2f, height / 2f)

        // Without bounds, only the rotation can apply.
        val bounds = previewBounds ?: return rotateChild
        val isFloatingWatermark = child is WatermarkView2 && child !is WatermarkInfoView3
        // Without fitFixedCorners, only WatermarkView2 children that are not WatermarkInfoView3
        // get fitted.
        if (!fitFixedCorners && !isFloatingWatermark) return rotateChild

        val childRect = child.getViewRect()
        // Fitting starts from the rotated rect, where the child would actually appear.
        if (rotateChild) result.mapRect(childRect)
        val scale: Float
        val top: Float
        if (fitFixedCorners) {
            // Scale all visible children as one stacked column so they fit into the preview bounds.
            val visibleChildren = (0 until childCount)
                .map { getChildAt(it) }
                .filter { it.visibility == View.VISIBLE }
            // An 8dp gap is reserved only when more than one child is visible.
            val spacing = if (visibleChildren.size > 1) resources.displayMetrics.density * 8f else 0f
            val totalHeight = visibleChildren.sumOf { it.getViewRect().height().toDouble() }.toFloat()
            val columnWidth = visibleChildren.maxOfOrNull { it.getViewRect().width() } ?: childRect.width()
            // For bounds 300x400, two children 200 tall, widest 600 and density 2: spacing is 16,
            // so scale = min(1, 0.5, 384/400) = 0.5. The cap at 1 means children only shrink.
            scale = minOf(
                1f,
                bounds.width() / columnWidth.coerceAtLeast(1f),
                (bounds.height() - spacing).coerceAtLeast(1f) / totalHeight.coerceAtLeast(1f)
            )
            val layoutParams = child.layoutParams as LayoutParams
            val verticalGravity = layoutParams.gravity and Gravity.VERTICAL_GRAVITY_MASK
            // Bottom-gravity children sit against bounds.bottom; all others sit against
            // bounds.top.
            top = if (verticalGravity == Gravity.BOTTOM) {
                bounds.bottom - childRect.height() * scale
            } else {
                bounds.top
            }
        } else {
            scale = minOf(
                1f,
                bounds.width() / childRect.width().coerceAtLeast(1f),
                bounds.height() / childRect.height().coerceAtLeast(1f)
            )
            // The floating watermark is anchored to the bottom-left corner of the bounds.
            top = bounds.bottom - childRect.height() * scale
        }
        // Scaling about the origin and then translating lands childRect's left edge on bounds.left
        // and its top on the computed top.
        result.postScale(scale, scale)
        result.postTranslate(
            bounds.left - childRect.left * scale,
            top - childRect.top * scale
        )
        return true
    }

    /**
     * Parent-space rect that includes the view's own matrix but not this layout's extra transform.
     */
    private fun View.getViewRect(): RectF {
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        matrix.mapRect(rect)
        rect.offset(left.toFloat(), top.toFloat())
        return rect
    }

    override fun onDetachedFromWindow() {
        // Clears the overlay's state when the view leaves its window.
        watermarkOverlay.reset()
        super.onDetachedFromWindow()
    }

    companion object {
        private fun createLocationQrBitmap(): Bitmap =
            LocationQrCode.encodeQrBitmap("拍照后扫码查看地点")

        // Draws the view with every nested preview layout switched to its untransformed state.
        fun drawView(view: View, canvas: Canvas) {
            // Only the layouts this call switched on are recorded, so a nested call cannot clear
            // flags that an outer call still needs.
            val markedLayouts = mutableListOf<WatermarkPreviewLayout>()
            markLayoutsRecursive(markedLayouts, view)
            try {
                view.draw(canvas)
            } finally {
                markedLayouts.forEach { it.inTraversal = false }
            }
        }

        private fun markLayoutsRecursive(layouts: MutableList<WatermarkPreviewLayout>, view: View) {
            // A layout that is already flagged is left to whichever call flagged it.
            if (view is WatermarkPreviewLayout && !view.inTraversal) {
                view.inTraversal = true
                layouts.add(view)
            }
            if (view is ViewGroup) {
                for (index in 0 until view.childCount) {
                    markLayoutsRecursive(layouts, view.getChildAt(index))
                }
            }
        }
    }
}
