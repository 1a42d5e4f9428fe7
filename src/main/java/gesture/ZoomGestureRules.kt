package gesture

import kotlin.math.abs

/**
 * Touch rules of the zoomable image: double-tap target, when a running zoom animation stops, and
 * when a pan at the image edge is handed to the scrolling parent.
 */
object ZoomGestureRules {
    private const val DOUBLE_TAP_FACTOR = 2.5f

    /** Zoomed in: back to the fitted scale. Fitted: 2.5x, or less when the image allows less. */
    fun doubleTapScale(isZoomed: Boolean, baseScale: Float, maxScaleFactor: Float): Float =
        if (isZoomed) baseScale else baseScale * minOf(DOUBLE_TAP_FACTOR, maxScaleFactor)

    /** A new gesture stops the animation before the detectors see its first event. */
    fun shouldCancelBeforeTouch(isDown: Boolean, isPointerDown: Boolean): Boolean = isDown

    /** A second finger stops it after the scale detector has taken the pinch start. */
    fun shouldCancelAfterTouch(isDown: Boolean, isPointerDown: Boolean): Boolean = isPointerDown

    /**
     * A mostly horizontal drag toward an edge the image already touches goes to the parent, e.g.
     * dragging right (dx > 0) while the image's left edge is at or right of 0.
     */
    fun shouldReleaseToParent(dragging: Boolean, dx: Float, dy: Float, left: Float, right: Float, width: Int): Boolean {
        if (!dragging || abs(dx) <= abs(dy)) return false
        return (dx > 0f && left >= 0f) || (dx < 0f && right <= width)
    }
}
