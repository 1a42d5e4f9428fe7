/*
 * Works out the pixel size of a stitched collage and where each item sits in it. The result is a
 * Plan pairing an Output of fitted dimensions with a grid layout. Both planners follow the same
 * steps. They derive a base header height, wrap the header text across the full unfitted width,
 * and hand the cells, gap and header to StitchSizeCalculator to fit. They then build the grid from
 * the fitted values rather than the requested ones. planUniform sends featured-first layouts to
 * planRows, and computeHeaderHeight rescales the base header to the fitted size.
 */
package com.braviro.photo.watermark_camera.utils.stitch

object StitchPlanner {
    data class Plan(
        val output: Output,
        val grid: GridLayoutFactory.Layout,
    )

    data class Output(
        val width: Int,
        val height: Int,
        val cellWidth: Int,
        val cellHeight: Int,
        val rowHeights: List<Int>,
        val columns: Int,
        val rows: Int,
        val gapPx: Int,
        val headerHeightPx: Int,
        val headerBaseHeightPx: Int,
    ) {
        /**
         * Multiplied as Long because large outputs exceed Int, e.g. 50000 × 50000 = 2,500,000,000.
         */
        val pixelCount: Long get() = width.toLong() * height.toLong()
    }

    /**
     * Sums the cells and the gaps between them in Long, then clamps to 1..Int.MAX_VALUE. For
     * example, 1000 px cells, 3 columns and an 8 px gap give 3000 + 16 = 3016. With 0 columns the
     * sum is −gap, which clamps to 1.
     */
    fun clampExtent(
        cellSize: Int,
        columns: Int,
        gap: Int,
    ): Int = (cellSize.toLong() * columns + gap.toLong() * (columns - 1))
        .coerceIn(1L, Int.MAX_VALUE.toLong())
        .toInt()

    fun planUniform(
        cellWidth: Int,
        cellHeight: Int,
        count: Int,
        options: CollageLayoutOptions,
        gap: Int,
        headerBaseHeight: Int?,
    ): Plan {
        // The featured layout goes through planRows, with one uniform height for each entry that
        // rowCount reports.
        if (options.isFeaturedFirstFor(count)) {
            return planRows(
                width = cellWidth,
                rowHeights = List(CollageLayoutOptions.rowCount(count, options.columns, featuredFirst = true)) {
                    cellHeight
                },
                count = count,
                options = options,
                gap = gap,
                headerBaseHeight = headerBaseHeight,
            )
        }

        // When no base is given it defaults to a sixth of the cell height, at least 1. For
        // example, 1200 gives 200, and 5 gives 0, which is raised to 1.
        val baseHeader = if (options.headerEnabled) {
            headerBaseHeight ?: (cellHeight / 6).coerceAtLeast(1)
        } else {
            0
        }
        // The header text wraps against this pre-fit width, so its height reflects the requested
        // cell size rather than the fitted one.
        val layoutWidth = clampExtent(cellWidth, options.columns, gap)
        val rawHeaderHeight = if (options.headerEnabled) {
            TextWrapper.layoutText(
                text = options.displayHeaderText,
                canvasWidth = layoutWidth,
                baseHeaderHeight = baseHeader,
            ).headerHeightPx
        } else {
            0
        }
        // The fitter may shrink cells, gap or header, so every Output field below is read from its
        // result.
        val layout = StitchSizeCalculator.fitLayout(
            cellWidth = cellWidth,
            cellHeight = cellHeight,
            columns = options.columns,
            itemCount = count,
            gapPx = gap,
            headerHeightPx = rawHeaderHeight,
        )
        val output = Output(
            width = layout.width,
            height = layout.height,
            cellWidth = layout.cellWidth,
            cellHeight = layout.cellHeight,
            rowHeights = List(layout.rows) { layout.cellHeight },
            columns = layout.columns,
            rows = layout.rows,
            gapPx = layout.gapPx,
            headerHeightPx = layout.headerHeightPx,
            headerBaseHeightPx = computeHeaderHeight(baseHeader, rawHeaderHeight, layout.headerHeightPx),
        )
        // Built from the fitted Output so item positions match the final canvas size.
        val grid = GridLayoutFactory.createLayout(
            itemCount = count,
            columns = output.columns,
            cellWidth = output.cellWidth,
            cellHeight = output.cellHeight,
            horizontalGap = output.gapPx,
            verticalGap = output.gapPx,
        )
        return Plan(output = output, grid = grid)
    }

    fun planRows(
        width: Int,
        rowHeights: List<Int>,
        count: Int,
        options: CollageLayoutOptions,
        gap: Int = 8,
        headerBaseHeight: Int? = null,
    ): Plan {
        // This guarantees the maxOrNull below has a value.
        require(rowHeights.isNotEmpty()) { "At least one row height is required" }
        val baseHeader = if (options.headerEnabled) {
            // The default base comes from the tallest requested row.
            headerBaseHeight ?: (rowHeights.maxOrNull()!! / 6).coerceAtLeast(1)
        } else {
            0
        }
        val layoutWidth = clampExtent(width, options.columns, gap)
        val rawHeaderHeight = if (options.headerEnabled) {
            TextWrapper.layoutText(
                text = options.displayHeaderText,
                canvasWidth = layoutWidth,
                baseHeaderHeight = baseHeader,
            ).headerHeightPx
        } else {
            0
        }
        // The featured first row is planned at four times its height.
        val planningRowHeights = if (options.isFeaturedFirstFor(count)) {
            // multiplyExact throws ArithmeticException on Int overflow instead of wrapping. For
            // example, a 300 px first row is planned as 1200.
            listOf(Math.multiplyExact(rowHeights.first(), 4)) + rowHeights.drop(1)
        } else {
            rowHeights
        }
        val layout = StitchSizeCalculator.fitRowsLayout(
            cellWidth = width,
            requestedRowHeights = planningRowHeights,
            columns = options.columns,
            itemCount = count,
            gapPx = gap,
            headerHeightPx = rawHeaderHeight,
            featuredFirst = options.featuredFirst,
        )
        val output = Output(
            width = layout.width,
            height = layout.height,
            cellWidth = layout.cellWidth,
            cellHeight = layout.rowHeights.first(),
            rowHeights = layout.rowHeights,
            columns = layout.columns,
            rows = layout.rows,
            gapPx = layout.gapPx,
            headerHeightPx = layout.headerHeightPx,
            headerBaseHeightPx = computeHeaderHeight(baseHeader, rawHeaderHeight, layout.headerHeightPx),
        )
        // Passes the fitted per-row heights so each grid row matches the Output.
        val grid = GridLayoutFactory.createRowsLayout(
            itemCount = count,
            columns = output.columns,
            cellWidth = output.cellWidth,
            rowHeights = output.rowHeights,
            horizontalGap = output.gapPx,
            verticalGap = output.gapPx,
            featuredFirst = options.isFeaturedFirstFor(count),
        )
        return Plan(output = output, grid = grid)
    }

    // Scales the base header size by the ratio of the fitted header height to the raw one.
    fun computeHeaderHeight(
        headerBase: Int,
        headerHeight: Int,
        layoutHeaderHeight: Int,
    ): Int = if (headerBase > 0 && headerHeight > 0 && layoutHeaderHeight > 0) {
        (layoutHeaderHeight.toLong() * headerBase / headerHeight)
            .coerceIn(1L, layoutHeaderHeight.toLong())
            .toInt()
    } else {
        // This is returned when the header is off or any height is zero or negative. The ratio
        // branch stays within 1..layoutHeaderHeight.
        0
    }
}
