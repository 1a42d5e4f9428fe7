/*
 * Computes pixel rectangles for laying out items left to right and top to bottom in a grid. There
 * are two variants: one gives every item the same cell size, and the other gives each row its own
 * height. Both builders check their arguments with require and do all size arithmetic in Long.
 * Every result passes through checkedToInt, so a size out of Int range throws
 * IllegalArgumentException instead of wrapping. The returned Layout holds the bounding width and
 * height plus the cells in reading order. matchesAspectRatio is a separate helper that compares
 * the proportions of two sizes.
 */
package com.braviro.photo.watermark_camera.utils.stitch

object GridLayoutFactory {
    /**
     * Only createLayout uses this limit; createRowsLayout accepts 1 to 30 items.
     */
    const val MAX_ITEM_COUNT = 12
    const val MIN_COLUMNS = 1
    const val MAX_COLUMNS = 4

    /**
     * A rectangle in layout pixels with its origin at the top left. index is the item's position
     * in reading order.
     */
    data class Cell(
        val index: Int,
        val row: Int,
        val column: Int,
        val left: Int,
        val top: Int,
        val width: Int,
        val height: Int,
    )

    /**
     * width and height include the gaps between cells but no outer margin.
     */
    data class Layout(
        val columns: Int,
        val rows: Int,
        val width: Int,
        val height: Int,
        val cells: List<Cell>,
    )

    fun createLayout(
        itemCount: Int,
        columns: Int,
        cellWidth: Int,
        cellHeight: Int,
        horizontalGap: Int,
        verticalGap: Int,
    ): Layout {
        require(itemCount in 0..MAX_ITEM_COUNT) {
            "itemCount must be between 0 and $MAX_ITEM_COUNT"
        }
        require(columns in MIN_COLUMNS..MAX_COLUMNS) {
            "columns must be between $MIN_COLUMNS and $MAX_COLUMNS"
        }
        require(cellWidth > 0) { "cellWidth must be positive" }
        require(cellHeight > 0) { "cellHeight must be positive" }
        require(horizontalGap >= 0) { "horizontalGap must not be negative" }
        require(verticalGap >= 0) { "verticalGap must not be negative" }

        /**
         * Ceiling division: 5 items in 2 columns gives (5 + 1) / 2 = 3 rows. Zero items gives zero
         * rows and zero height, but width is still computed for the full column count.
         */
        val rows = if (itemCount == 0) 0 else (itemCount + columns - 1) / columns
        /**
         * With 2 columns, cellWidth 100 and horizontalGap 10, the width is 2·100 + 1·10 = 210.
         */
        val widthLong = columns * cellWidth.toLong() + (columns - 1) * horizontalGap.toLong()
        val width = checkedToInt(widthLong, "layout width")
        /**
         * The zero-row branch keeps (rows - 1) at -1 from subtracting a gap.
         */
        val heightLong = if (rows == 0) {
            0L
        } else {
            rows * cellHeight.toLong() + (rows - 1) * verticalGap.toLong()
        }
        val height = checkedToInt(heightLong, "layout height")

        val cells = ArrayList<Cell>(itemCount)
        for (row in 0 until rows) {
            val index = row * columns
            // Only the last row can be partial: with 5 items in 2 columns, row 2 starts at index 4
            // and holds minOf(2, 1) = 1 cell.
            val rowItemCount = minOf(columns, itemCount - index)
            // With cellHeight 300 and verticalGap 10, row 2 starts at 2·310 = 620.
            val top = checkedToInt(row * (cellHeight.toLong() + verticalGap), "cell top")
            for (column in 0 until rowItemCount) {
                val left = checkedToInt(
                    column * (cellWidth.toLong() + horizontalGap),
                    "cell left",
                )
                cells += Cell(
                    index = index + column,
                    row = row,
                    column = column,
                    left = left,
                    top = top,
                    width = cellWidth,
                    height = cellHeight,
                )
            }
        }
        return Layout(columns, rows, width, height, cells)
    }

    fun createRowsLayout(
        itemCount: Int,
        columns: Int,
        cellWidth: Int,
        rowHeights: List<Int>,
        horizontalGap: Int,
        verticalGap: Int,
        featuredFirst: Boolean,
    ): Layout {
        require(itemCount in 1..30) {
            "itemCount must be between 1 and 30"
        }
        require(columns in MIN_COLUMNS..MAX_COLUMNS) {
            "columns must be between $MIN_COLUMNS and $MAX_COLUMNS"
        }
        require(cellWidth > 0) { "cellWidth must be positive" }
        require(horizontalGap >= 0) { "horizontalGap must not be negative" }
        require(verticalGap >= 0) { "verticalGap must not be negative" }
        // The row count comes from CollageLayoutOptions.rowCount, and rowHeights is matched to it
        // one entry per row.
        val rows = CollageLayoutOptions.rowCount(itemCount, columns, featuredFirst)
        require(rowHeights.size == rows) {
            "rowHeights must contain exactly $rows entries"
        }
        require(rowHeights.all { it > 0 }) { "row heights must be positive" }

        val width = checkedToInt(
            columns * cellWidth.toLong() + (columns - 1) * horizontalGap.toLong(),
            "layout width",
        )
        // The height is the sum of all row heights plus one gap between each pair of rows. For
        // example, rows of 200 and 300 with a gap of 10 give 510.
        val height = checkedToInt(
            rowHeights.sumOf { it.toLong() } + (rows - 1) * verticalGap.toLong(),
            "layout height",
        )
        val cells = ArrayList<Cell>(itemCount)
        var top = 0L
        for (row in 0 until rows) {
            // startIndex is taken from cells.size, not row·columns, because a featured first row
            // holds a single item. With 5 items, 4 columns and featuredFirst, row 1 starts at
            // index 1 and holds minOf(4, 4) = 4 cells.
            val startIndex = cells.size
            // With four columns the featured first row holds a single cell spanning the full width.
            val featured = featuredFirst && columns == 4 && row == 0
            val rowItemCount = if (featured) {
                1
            } else {
                minOf(columns, itemCount - startIndex)
            }
            // The single featured cell sits at column 0, so its left edge is 0 and it spans the
            // whole layout width.
            val cellCellWidth = if (featured) width else cellWidth
            for (column in 0 until rowItemCount) {
                cells += Cell(
                    index = startIndex + column,
                    row = row,
                    column = column,
                    left = checkedToInt(column * (cellWidth.toLong() + horizontalGap), "cell left"),
                    top = checkedToInt(top, "cell top"),
                    width = cellCellWidth,
                    height = rowHeights[row],
                )
            }
            // top is kept in Long and checked per cell, so a running sum too large for Int is
            // caught when it is used.
            top += rowHeights[row] + verticalGap.toLong()
        }
        return Layout(columns, rows, width, height, cells)
    }

    /**
     * Rejects negative values as well as values above Int.MAX_VALUE, throwing
     * IllegalArgumentException that carries the label.
     */
    fun checkedToInt(value: Long, label: String): Int {
        require(value in 0..Int.MAX_VALUE.toLong()) { "$label is too large" }
        return value.toInt()
    }

    fun matchesAspectRatio(
        width: Int,
        height: Int,
        otherWidth: Int,
        otherHeight: Int,
    ): Boolean {
        // Any non-positive side never matches.
        if (width <= 0 || height <= 0 || otherWidth <= 0 || otherHeight <= 0) return false
        val lhs = width.toLong() * otherHeight
        val rhs = otherWidth.toLong() * height
        val difference = if (lhs >= rhs) lhs - rhs else rhs - lhs
        // Example: 1921×1080 against 1280×720 gives 1,383,120 against 1,382,400. The difference of
        // 720 is within 1921, so the two sizes count as matching.
        val maxDimension = maxOf(width, otherWidth)
        // Cross-multiplied comparison, tolerating a difference up to the larger width.
        return difference <= maxDimension
    }
}
