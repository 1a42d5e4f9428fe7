/*
 * A vertical LinearLayout that clips its children to a rounded rectangle when cornerRadius is
 * nonzero, and, when rounding is enabled, widens itself to a 4dp grid. onSizeChanged rebuilds the
 * clip path from the new size, and dispatchDraw applies it. onMeasure can measure a second time so
 * that the alignment view fills the widened width.
 */
package app.watermark.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.view.View
import android.widget.LinearLayout
import kotlin.math.ceil
import kotlin.math.roundToInt

class RoundedCornerLayout(
    context: Context,
    val cornerRadius: Float = 0f,
    private val roundCornersEnabled: Boolean = false
) : LinearLayout(context) {
    private val density = resources.displayMetrics.density
    private val clipPath = Path()
    private var alignmentView: View? = null

    init {
        orientation = VERTICAL
    }

    fun setAlignmentView(view: View) {
        alignmentView = view
    }

    override fun dispatchDraw(canvas: Canvas) {
        // With no radius the children are drawn without any clipping.
        if (cornerRadius == 0f) {
            super.dispatchDraw(canvas)
            return
        }
        val saved = canvas.save()
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(saved)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!roundCornersEnabled) return
        // Round the measured width up to a multiple of 4dp.
        val gridSize = 4f * density
        // With density 2 the grid is 8px, so a measured width of 101 becomes ceil(12.625) × 8 =
        // 104.
        val width = (
            ceil((measuredWidth / gridSize).toDouble()).toFloat() * gridSize
            ).roundToInt()
        // The parent's spec still wins, e.g. AT_MOST 100 caps 104 at 100.
        val resolvedWidth = resolveSize(width, widthMeasureSpec)
        alignmentView?.let { target ->
            target.layoutParams.width = LayoutParams.MATCH_PARENT
            // The alignment view is widened to MATCH_PARENT just for this exact-width pass, then
            // set to WRAP_CONTENT whatever it was before.
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(resolvedWidth, MeasureSpec.EXACTLY),
                heightMeasureSpec
            )
            target.layoutParams.width = LayoutParams.WRAP_CONTENT
        }
        // Keeps the height and state from the most recent measure pass.
        setMeasuredDimension(resolvedWidth, measuredHeightAndState)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (cornerRadius > 0f) {
            clipPath.reset()
            // cornerRadius is in dp, so 6 at density 3 gives an 18px radius.
            clipPath.addRoundRect(
                0f, 0f, w.toFloat(), h.toFloat(),
                cornerRadius * density, cornerRadius * density,
                Path.Direction.CW
            )
        }
    }
}
