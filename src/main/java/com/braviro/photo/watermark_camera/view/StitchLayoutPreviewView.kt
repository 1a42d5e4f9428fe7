/*
 * Draws a small thumbnail of one collage layout choice as a white rounded card. The card holds
 * three rows of grey cells, with one cell per column in each row. The border turns thicker and
 * blue when optionSelected is set. Each property setter invalidates the view, so assigning a value
 * is enough to redraw it. With featuredFirst, the first row becomes one full-width cell four units
 * tall, and the other two rows move below it.
 */
package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 拼图布局预览图。
 */
class StitchLayoutPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        private val cellColor = Color.parseColor("#E2E2E2")
        private val borderColor = Color.parseColor("#E5E5E5")
        private val selectedColor = Color.parseColor("#1844F5")
    }

    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = RectF()

    var columns: Int = 2
        set(value) {
            // Clamped so that, for example, 0 becomes 1 and 6 becomes 4; this also keeps the
            // cell-width division by columns non-zero.
            field = value.coerceIn(1, 4)
            invalidate()
        }

    var featuredFirst: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    var optionSelected: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for a 68dp width and a height 1.25 times that, rounded up. At density 2 this is 136
        // by 170 px, and resolveSize lets the parent's constraints take precedence.
        val desiredWidth = 68f.toPx().toInt()
        val desiredHeight = kotlin.math.ceil(desiredWidth * 1.25f).toInt()
        setMeasuredDimension(
            resolveSize(desiredWidth, widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width <= 0 || height <= 0) {
            return
        }

        val strokeWidth = 2f.toPx()
        val thinStrokeWidth = 1f.toPx()
        // Insetting by half the widest border keeps the selected 2dp stroke inside the view edges.
        val halfStroke = strokeWidth / 2f
        bounds.set(
            halfStroke,
            halfStroke,
            width - halfStroke,
            height - halfStroke
        )
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        canvas.drawRoundRect(bounds, 6f.toPx(), 6f.toPx(), paint)

        val padding = 8f.toPx()
        val content = RectF(
            bounds.left + padding,
            bounds.top + padding,
            bounds.right - padding,
            bounds.bottom - padding
        )
        val gap = 2f.toPx()
        // In featured mode, height is split into six units: four for the featured cell and one for
        // each of the two rows below it.
        val rows = if (featuredFirst) 6 else 3
        // For example, a content width of 120 with 3 columns and a gap of 2 gives (120 - 4) / 3,
        // about 38.7 per cell.
        val cellWidth = (content.width() - gap * (columns - 1)).coerceAtLeast(0f) / columns
        // Two gaps are always taken off, matching the three rows drawn in both modes.
        val cellHeight = (content.height() - gap * 2f).coerceAtLeast(0f) / rows

        paint.color = cellColor
        for (row in 0 until 3) {
            val colCount = if (featuredFirst && row == 0) 1 else columns
            for (col in 0 until colCount) {
                val left = content.left + col * (cellWidth + gap)
                // Featured rows 1 and 2 shift down by three extra cell heights, so row 1 starts at
                // four cell heights plus one gap, just under the featured cell.
                val top = content.top + row * (cellHeight + gap) + if (featuredFirst && row > 0) {
                    cellHeight * 3f
                } else {
                    0f
                }
                val right = if (featuredFirst && row == 0) {
                    content.right
                } else {
                    left + cellWidth
                }
                val bottom = top + if (featuredFirst && row == 0) {
                    cellHeight * 4f
                } else {
                    cellHeight
                }
                canvas.drawRect(left, top, right, bottom, paint)
            }
        }

        paint.style = Paint.Style.STROKE
        // The shared paint's style, width and colour are set again on every draw, because the fill
        // pass above changed them.
        paint.strokeWidth = if (optionSelected) strokeWidth else thinStrokeWidth
        paint.color = if (optionSelected) selectedColor else borderColor
        canvas.drawRoundRect(bounds, 6f.toPx(), 6f.toPx(), paint)
    }

    private fun Float.toPx(): Float = this * density
}
