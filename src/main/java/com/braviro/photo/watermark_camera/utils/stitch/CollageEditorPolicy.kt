package com.braviro.photo.watermark_camera.utils.stitch

/**
 * The collage editor's grid: a fixed cell width, one cell height per row taken from the aspect
 * ratio of the row's first photo, and the photos shown whole (fit centre) because their aspect
 * ratio does not match their row's cell.
 */
object CollageEditorPolicy {
    const val CELL_WIDTH_PX = 1080
    private const val DEFAULT_CELL_HEIGHT_PX = 1440

    data class CellSize(val width: Int, val height: Int)

    data class CollageCell(val imagePath: String, val width: Int, val height: Int) {
        val size: CellSize get() = CellSize(width, height)
    }

    data class Row(val cell: CellSize, val imagePaths: List<String>) {
        val size: CellSize get() = cell
    }

    data class LayoutPolicy(val cellWidthPx: Int, val rows: List<Row>, val fitCenterPaths: Set<String>) {
        val targetWidth: Int get() = cellWidthPx
        val cells: List<Row> get() = rows
    }

    /**
     * Rows follow CollageLayoutOptions.rowCount: with a featured first photo it has a row of its
     * own (its height is per column; StitchPlanner.planRows scales it to the full width).
     */
    fun choose(photos: List<CollageCell>, options: CollageLayoutOptions, cellWidthPx: Int = CELL_WIDTH_PX): LayoutPolicy {
        val photoRows = if (options.isFeaturedFirstFor(photos.size)) {
            listOf(photos.take(1)) + photos.drop(1).chunked(options.columns)
        } else {
            photos.chunked(options.columns)
        }
        val rows = photoRows.map { row ->
            val first = row.first()
            // A photo without a known size gives the default 3:4 cell.
            val height = if (first.width > 0 && first.height > 0) {
                (cellWidthPx.toLong() * first.height / first.width).coerceIn(1L, Int.MAX_VALUE.toLong()).toInt()
            } else {
                DEFAULT_CELL_HEIGHT_PX
            }
            Row(CellSize(cellWidthPx, height), row.map { it.imagePath })
        }
        val fitCenterPaths = photoRows.zip(rows).flatMap { (row, layoutRow) ->
            row.filterNot {
                GridLayoutFactory.matchesAspectRatio(layoutRow.cell.width, layoutRow.cell.height, it.width, it.height)
            }.map { it.imagePath }
        }.toSet()
        return LayoutPolicy(cellWidthPx, rows, fitCenterPaths)
    }
}
