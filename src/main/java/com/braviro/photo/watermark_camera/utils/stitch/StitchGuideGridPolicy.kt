package com.braviro.photo.watermark_camera.utils.stitch

/** The stitch capture guide: one cell per slot of the grid, filled as shots are taken. */
object StitchGuideGridPolicy {
    enum class CellState { Captured, Pending, Unused }

    data class GridLayout(
        val columns: Int,
        val totalCells: Int,
        val capturedCount: Int,
        val cells: List<CellState>,
    )

    /** Slots fill whole rows: those past the target count are unused. */
    fun layoutFor(stitchType: Int, totalCells: Int, captureCount: Int): GridLayout {
        val columns = stitchType.coerceIn(GridLayoutFactory.MIN_COLUMNS, GridLayoutFactory.MAX_COLUMNS)
        val total = totalCells.coerceAtLeast(0)
        val captured = captureCount.coerceIn(0, total)
        val slots = (total + columns - 1) / columns * columns
        val cells = List(slots) { index ->
            when {
                index < captured -> CellState.Captured
                index < total -> CellState.Pending
                else -> CellState.Unused
            }
        }
        return GridLayout(columns, total, captured, cells)
    }
}
