/*
 * Chooses output dimensions for a stitched image so that neither side exceeds 8192 pixels and the
 * area stays within 12,000,000 pixels. The fit functions first build the requested layout at scale
 * 1.0. If that is too large, they bisect a uniform scale factor, rebuild the layout for each
 * candidate and keep the largest scale that passes the safety check. The uniform-cell and
 * per-row-height variants share the same scaling helpers and limits. calculateSampleSize
 * separately picks a power-of-two decode subsampling factor for a source image against a target
 * size.
 */
package com.braviro.photo.watermark_camera.utils.stitch

import kotlin.math.floor

object StitchSizeCalculator {
    private const val MAX_DIMENSION = 8192

    data class Layout(
        val width: Int,
        val height: Int,
        val cellWidth: Int,
        val cellHeight: Int,
        val columns: Int,
        val rows: Int,
        val gapPx: Int,
        val headerHeightPx: Int,
    )

    /**
     * For positive ints, width ≤ 12,000,000 / height under integer division is equivalent to
     * width·height ≤ 12,000,000, and it avoids overflowing the product. The height > 0 test runs
     * first, so the division never sees zero. Example: 4000×3000 passes, while 4001×3000 fails.
     */
    fun isSafeLayout(layout: Layout): Boolean = layout.width > 0 &&
            layout.height > 0 &&
            layout.width <= MAX_DIMENSION &&
            layout.height <= MAX_DIMENSION &&
            layout.width <= 12_000_000L / layout.height

    fun fitLayout(
        cellWidth: Int,
        cellHeight: Int,
        columns: Int,
        itemCount: Int,
        gapPx: Int,
        headerHeightPx: Int,
    ): Layout {
        require(cellWidth > 0) { "Cell width must be positive" }
        require(cellHeight > 0) { "Cell height must be positive" }
        require(columns in 1..4) {
            "Columns must be between 1 and 4"
        }
        require(itemCount in 1..30) {
            "Item count must be between 1 and 30"
        }
        require(gapPx >= 0) { "Gap must not be negative" }
        require(headerHeightPx >= 0) { "Header height must not be negative" }

        // Ceiling division: 7 items in 3 columns give 3 rows.
        val rows = (itemCount + columns - 1) / columns
        val full = buildLayout(1.0, cellWidth, cellHeight, columns, rows, gapPx, headerHeightPx)
        if (isSafeLayout(full)) return full

        // Scale decreases width and height without changing the layout topology.
        var safe = 0.0
        var unsafe = 1.0
        // safe holds the largest scale known to pass and unsafe the smallest known to fail; 1.0 is
        // already known to fail. Sixty-four halvings shrink the interval below double precision.
        repeat(64) {
            val candidate = (safe + unsafe) / 2.0
            if (isSafeLayout(buildLayout(candidate, cellWidth, cellHeight, columns, rows, gapPx, headerHeightPx))) {
                safe = candidate
            } else {
                unsafe = candidate
            }
        }
        val layout = buildLayout(safe, cellWidth, cellHeight, columns, rows, gapPx, headerHeightPx)
        // If no candidate passes, safe stays 0.0. Every side is then clamped to 1 pixel and
        // nonzero gaps to 1, and check throws IllegalStateException if that layout still fails.
        check(isSafeLayout(layout)) { "Unable to resolve a safe stitch output size" }
        return layout
    }

    fun buildLayout(
        scale: Double,
        cellWidth: Int,
        cellHeight: Int,
        columns: Int,
        rows: Int,
        gapPx: Int,
        headerHeightPx: Int,
    ): Layout {
        // Sizes are floored and clamped to at least 1, so a scaled layout never rounds up past its
        // target.
        val scaledCellWidth = scaleDimension(cellWidth, scale)
        val scaledCellHeight = scaleDimension(cellHeight, scale)
        val scaledGap = scaleGap(gapPx, scale)
        val scaledHeader = scaleGap(headerHeightPx, scale)
        // The header adds only to height. Example: cell width 1000, gap 20 and 3 columns give
        // 3040.
        val width = (scaledCellWidth.toLong() * columns + scaledGap.toLong() * (columns - 1))
            .coerceAtMost(Int.MAX_VALUE.toLong())
            .toInt()
        val height = (scaledCellHeight.toLong() * rows + scaledGap.toLong() * (rows - 1) + scaledHeader)
            .coerceAtMost(Int.MAX_VALUE.toLong())
            .toInt()
        return Layout(
            width = width,
            height = height,
            cellWidth = scaledCellWidth,
            cellHeight = scaledCellHeight,
            columns = columns,
            rows = rows,
            gapPx = scaledGap,
            headerHeightPx = scaledHeader,
        )
    }

    /**
     * A nonzero gap never shrinks to 0: a gap of 3 at scale 0.2 floors to 0 and is raised to 1.
     */
    fun scaleGap(gap: Int, scale: Double): Int = if (gap == 0) {
        0
    } else {
        floor(gap * scale).coerceIn(1.0, Int.MAX_VALUE.toDouble()).toInt()
    }

    fun scaleDimension(size: Int, scale: Double): Int = floor(size * scale)
        .coerceIn(1.0, Int.MAX_VALUE.toDouble())
        .toInt()

    data class RowsLayout(
        val width: Int,
        val height: Int,
        val cellWidth: Int,
        val rowHeights: List<Int>,
        val columns: Int,
        val rows: Int,
        val gapPx: Int,
        val headerHeightPx: Int,
    )

    /**
     * Applies the same side and area limits as isSafeLayout.
     */
    fun isSafeRowsLayout(layout: RowsLayout): Boolean = layout.width > 0 &&
            layout.height > 0 &&
            layout.width <= MAX_DIMENSION &&
            layout.height <= MAX_DIMENSION &&
            layout.width <= 12_000_000L / layout.height

    fun fitRowsLayout(
        cellWidth: Int,
        requestedRowHeights: List<Int>,
        columns: Int,
        itemCount: Int,
        gapPx: Int,
        headerHeightPx: Int,
        featuredFirst: Boolean,
    ): RowsLayout {
        require(cellWidth > 0) { "Cell width must be positive" }
        require(columns in 1..4) {
            "Columns must be between 1 and 4"
        }
        require(itemCount in 1..30) {
            "Item count must be between 1 and 30"
        }
        // Unlike fitLayout, the row count comes from CollageLayoutOptions.rowCount rather than
        // from ceiling division.
        val expectedRows = CollageLayoutOptions.rowCount(itemCount, columns, featuredFirst)
        require(requestedRowHeights.size == expectedRows) {
            "Row heights must contain exactly $expectedRows entries"
        }
        require(requestedRowHeights.all { it > 0 }) { "Row heights must be positive" }
        require(gapPx >= 0) { "Gap must not be negative" }
        require(headerHeightPx >= 0) { "Header height must not be negative" }

        val full = buildRowsLayout(1.0, cellWidth, requestedRowHeights, columns, gapPx, headerHeightPx)
        if (isSafeRowsLayout(full)) return full

        var safe = 0.0
        var unsafe = 1.0
        // This is the same bisection as fitLayout, with each requested row height scaled
        // separately.
        repeat(64) {
            val candidate = (safe + unsafe) / 2.0
            val layout = buildRowsLayout(candidate, cellWidth, requestedRowHeights, columns, gapPx, headerHeightPx)
            if (isSafeRowsLayout(layout)) {
                safe = candidate
            } else {
                unsafe = candidate
            }
        }
        return buildRowsLayout(safe, cellWidth, requestedRowHeights, columns, gapPx, headerHeightPx)
            .also { check(isSafeRowsLayout(it)) { "Unable to resolve a safe variable-row output size" } }
    }

    fun buildRowsLayout(
        scale: Double,
        cellWidth: Int,
        rowHeights: List<Int>,
        columns: Int,
        gapPx: Int,
        headerHeightPx: Int,
    ): RowsLayout {
        val scaledCellWidth = scaleDimension(cellWidth, scale)
        // Each row is floored on its own, so the summed height can come out a few pixels below the
        // scaled total.
        val scaledRowHeights = rowHeights.map { scaleDimension(it, scale) }
        val scaledGap = scaleGap(gapPx, scale)
        val scaledHeader = scaleGap(headerHeightPx, scale)
        val width = (scaledCellWidth.toLong() * columns + scaledGap.toLong() * (columns - 1))
            .coerceAtMost(Int.MAX_VALUE.toLong())
            .toInt()
        // The row count is the list size, and gaps are added only between rows.
        val height = (scaledRowHeights.sumOf { it.toLong() } +
                scaledGap.toLong() * (scaledRowHeights.size - 1) + scaledHeader)
            .coerceAtMost(Int.MAX_VALUE.toLong())
            .toInt()
        return RowsLayout(
            width = width,
            height = height,
            cellWidth = scaledCellWidth,
            rowHeights = scaledRowHeights,
            columns = columns,
            rows = scaledRowHeights.size,
            gapPx = scaledGap,
            headerHeightPx = scaledHeader,
        )
    }

    fun calculateSampleSize(
        sourceWidth: Int,
        sourceHeight: Int,
        rotationDegrees: Int,
        targetWidth: Int,
        targetHeight: Int,
    ): Int {
        require(sourceWidth > 0 && sourceHeight > 0) { "Source size must be positive" }
        require(targetWidth > 0 && targetHeight > 0) { "Target size must be positive" }
        // Brings negative and oversized angles into 0 to 359; for example, -90 becomes ((-90 %
        // 360) + 360) % 360 = 270.
        val normalizedRotation = ((rotationDegrees % 360) + 360) % 360
        require(normalizedRotation == 0 || normalizedRotation == 90 || normalizedRotation == 180 || normalizedRotation == 270) {
            "Rotation must be a multiple of 90 degrees"
        }
        // A quarter turn swaps the source sides before they are compared with the target.
        val transposed = normalizedRotation == 90 || normalizedRotation == 270
        val rotatedWidth = if (transposed) sourceHeight else sourceWidth
        val rotatedHeight = if (transposed) sourceWidth else sourceHeight

        // Doubles while both rotated sides divided by the next factor still reach the target.
        // Example: 4000×3000 at 90° becomes 3000×4000; against a 1000×1000 target, factor 2 gives
        // 1500×2000 and passes, factor 4 gives 750 and stops, so the result is 2.
        var sampleSize = 1
        while (true) {
            // Stops before sampleSize·2 could overflow Int.
            if (sampleSize > Int.MAX_VALUE / 2) break
            val next = sampleSize * 2
            if (rotatedWidth / next < targetWidth || rotatedHeight / next < targetHeight) {
                break
            }
            sampleSize = next
        }
        return sampleSize
    }
}
