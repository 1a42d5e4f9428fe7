/*
 * Draws a progress grid for a collage capture. updateLayout gets a GridLayout (columns, totalCells
 * and per-cell states) from StitchGuideGridPolicy and redraws only when the layout or the featured
 * flag changes. onDraw fits square cells inside the view and fills captured and unused cells,
 * leaving pending ones empty. It then draws the outer frame and inner lines. In featured mode,
 * cell 0 spans the full width and four cell heights, and the later cells start below it.
 */
package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.braviro.photo.watermark_camera.utils.stitch.CollageLayoutOptions
import com.braviro.photo.watermark_camera.utils.stitch.StitchGuideGridPolicy

/**
 * 开始拼图时当前布局进度：外框为画布，实色为已拍摄，淡色为当前布局未使用。
 */
class StitchGuideGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2f * density
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(210, 24, 68, 245)
        style = Paint.Style.FILL
    }
    private val unusedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(190, 210, 214, 220)
        style = Paint.Style.FILL
    }
    private val gridRect = RectF()

    private var featuredFirst = false
    /**
     * Shown until the first updateLayout call.
     */
    private var gridLayout: StitchGuideGridPolicy.GridLayout =
        StitchGuideGridPolicy.layoutFor(2, 8, 0)

    fun updateLayout(
        stitchType: Int,
        totalCells: Int,
        captureCount: Int,
        isFeatured: Boolean
    ) {
        val nextLayout = StitchGuideGridPolicy.layoutFor(stitchType, totalCells, captureCount)
        // The featured first cell is drawn only for stitch type 4, whatever isFeatured says.
        val nextFeatured = isFeatured && stitchType == 4
        // Returning early skips the contentDescription update and the invalidate when nothing
        // would change.
        if (gridLayout == nextLayout && featuredFirst == nextFeatured) {
            return
        }

        featuredFirst = nextFeatured
        gridLayout = nextLayout
        // Gives accessibility services a count such as 3/8 captured out of total cells.
        contentDescription =
            "拼图进度 ${nextLayout.capturedCount}/${nextLayout.totalCells}"
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width <= 0 || height <= 0) {
            return
        }

        val columns = gridLayout.columns
        val rows = CollageLayoutOptions.rowCount(
            gridLayout.totalCells,
            columns,
            featuredFirst
        )
        // Inset by the full stroke width on each side so the frame stroke stays inside the view.
        val strokeInset = strokePaint.strokeWidth
        val maxWidth = (width.toFloat() - strokeInset * 2f).coerceAtLeast(0f)
        val maxHeight = (height.toFloat() - strokeInset * 2f).coerceAtLeast(0f)
        // In featured mode, three extra logical rows make room for the first cell, which is four
        // rows tall.
        val logicalRows = if (featuredFirst) rows + 3 else rows
        // Cells stay square by taking the smaller fit. For a 200x300 view at density 1, with 2
        // columns and 6 logical rows, this is min(196/2, 296/6), about 49.3.
        val cellSize = kotlin.math.min(
            maxWidth / columns.toFloat(),
            maxHeight / logicalRows.toFloat()
        )
        val gridWidth = cellSize * columns.toFloat()
        val gridHeight = cellSize * logicalRows.toFloat()
        // Centres the grid in whichever dimension has space left over.
        val left = (width - gridWidth) / 2f
        val top = (height - gridHeight) / 2f
        val right = left + gridWidth
        val bottom = top + gridHeight
        gridRect.set(left, top, right, bottom)

        // Pending cells have no paint and are skipped, so they show only the grid lines.
        gridLayout.cells.forEachIndexed { index, cellState ->
            val paint = when (cellState) {
                StitchGuideGridPolicy.CellState.Unused -> unusedPaint
                StitchGuideGridPolicy.CellState.Captured -> fillPaint
                StitchGuideGridPolicy.CellState.Pending -> null
            } ?: return@forEachIndexed
            // In featured mode, entries at or beyond totalCells are never drawn.
            if (featuredFirst && index >= gridLayout.totalCells) {
                return@forEachIndexed
            }
            // After the featured cell, cells start at logical row 4. With 2 columns, index 1 goes
            // to row 4 col 0, index 2 to row 4 col 1, and index 3 to row 5 col 0.
            val row = if (featuredFirst && index > 0) {
                3 + ((index - 1) / columns) + 1
            } else {
                index / columns
            }
            val col = if (featuredFirst && index > 0) {
                (index - 1) % columns
            } else {
                index % columns
            }
            val cellLeft = left + col * cellSize
            val cellTop = top + row * cellSize
            // The featured cell covers the whole grid width and four cell heights.
            val cellRight = cellLeft + if (featuredFirst && index == 0) gridWidth else cellSize
            val cellBottom = cellTop + if (featuredFirst && index == 0) cellSize * 4f else cellSize
            canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, paint)
        }

        canvas.drawRect(gridRect, strokePaint)
        for (col in 1 until columns) {
            val x = left + col * cellSize
            // In featured mode, vertical dividers start below the featured block so they do not
            // cross it.
            canvas.drawLine(x, if (featuredFirst) top + cellSize * 4f else top, x, bottom, strokePaint)
        }
        // In featured mode, each line shifts down by three logical rows, so the first line falls
        // at the bottom of the four-row featured block.
        for (row in 1 until rows) {
            val logicalRow = if (featuredFirst) row + 3 else row
            val y = top + logicalRow * cellSize
            canvas.drawLine(left, y, right, y, strokePaint)
        }
    }
}
