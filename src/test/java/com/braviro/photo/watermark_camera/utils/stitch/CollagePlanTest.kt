/*
 * Plans collage layouts in two steps. CollageEditorPolicy.choose turns photo sizes and layout
 * options into a cell width, one cell height per row, and the set of photos drawn fit-center.
 * StitchPlanner.planRows turns those into the output size and each cell's position.
 */
package com.braviro.photo.watermark_camera.utils.stitch

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CollagePlanTest {
    @Test
    fun plannerLaysFourShotsIntoTheEditorGrid() {
        val options = CollageLayoutOptions(columns = 2)
        // Row 0 starts with a 3:4 portrait, row 1 with a 4:3 landscape; the last portrait sits in the landscape row.
        val photos = listOf(
            CollageEditorPolicy.CollageCell("a", 3000, 4000),
            CollageEditorPolicy.CollageCell("b", 3000, 4000),
            CollageEditorPolicy.CollageCell("c", 4000, 3000),
            CollageEditorPolicy.CollageCell("d", 3000, 4000),
        )
        val policy = CollageEditorPolicy.choose(photos, options)
        // The cell width is 1080. 1440 is 4/3 of it for the portrait first cell of row 0, and 810
        // is 3/4 of it for the landscape first cell of row 1.
        assertEquals(listOf(1440, 810), policy.rows.map { it.cell.height })
        // d is a portrait in the row sized for a landscape, so it alone is fitted inside its cell.
        assertEquals(setOf("d"), policy.fitCenterPaths)

        val plan = StitchPlanner.planRows(policy.cellWidthPx, policy.rows.map { it.cell.height }, photos.size, options)
        // 2168 is two 1080 cells plus one 8 px gap; the height adds the same 8 px gap between the
        // two rows.
        assertEquals(2168, plan.output.width)
        assertEquals(1440 + 8 + 810, plan.output.height)
        // The second column starts at 1080 + 8 = 1088 and the second row at 1440 + 8 = 1448.
        assertEquals(
            listOf(listOf(0, 0, 1440), listOf(1088, 0, 1440), listOf(0, 1448, 810), listOf(1088, 1448, 810)),
            plan.grid.cells.map { listOf(it.left, it.top, it.height) },
        )
    }

    @Test
    fun featuredFirstShotSpansTheFullWidth() {
        val options = CollageLayoutOptions(columns = 4, featuredFirst = true)
        val photos = List(5) { CollageEditorPolicy.CollageCell("p$it", 4000, 3000) }
        // cellWidthPx fixes the cell width at 400 instead of leaving it to the policy.
        val policy = CollageEditorPolicy.choose(photos, options, cellWidthPx = 400)
        val plan = StitchPlanner.planRows(policy.cellWidthPx, policy.rows.map { it.cell.height }, photos.size, options)
        val featured = plan.grid.cells.first()
        assertEquals(plan.output.width, featured.width)
        // 300 is the 4:3 height of a 400 px cell, and the featured cell is four times that.
        assertEquals(300 * 4, featured.height)
        // The other four photos fill row 1, one per column.
        assertEquals(listOf(1, 1, 1, 1), plan.grid.cells.drop(1).map { it.row })
    }
}
