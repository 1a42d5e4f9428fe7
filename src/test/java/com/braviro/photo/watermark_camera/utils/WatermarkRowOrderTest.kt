/*
 * Checks the row order of the work record template. A drag reorder is saved by BuiltInOrderStore
 * and loaded into a newly fetched template. WatermarkItemSorter.buildEntries then merges custom
 * rows into the built-in rows of one placement. Each custom row lands just before the option named
 * by its beforeOptionId.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.watermark.CustomWatermarkItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WatermarkRowOrderTest {
    /**
     * Flattens sorter entries to ids, so option rows and custom rows compare in one list.
     */
    private fun rows(entries: List<OrderEntry>) = entries.map {
        when (it) {
            is OrderEntry.OptionEntry -> it.optionId
            is OrderEntry.CustomEntry -> it.item.id
        }
    }

    private fun workRecord() = WatermarkKeyConfig.getWatermarkInfo(WatermarkKeyConfig.workRecord)!!.apply { initData() }

    @Test
    fun customRowsGoToTheirPlacementBeforeTheirAnchorAndASavedDragOrderIsReadBack() {
        MmkvStore.initialize(RuntimeEnvironment.getApplication())
        // The user drags the last footer row to the top; the order is saved for the template.
        val dragged = workRecord()
        // Moving kcDw to index 0 puts it first in the footer list checked below.
        WatermarkOrderUtils.moveOption(dragged, "kcDw", 0)
        BuiltInOrderStore.saveBuiltInOrder(dragged)
        // The saved order is read into a template fetched and initialised anew, so what reaches
        // the sorter is what the store kept.
        val info = workRecord().also(BuiltInOrderStore::loadBuiltInOrder)
        val footerRow = CustomWatermarkItem(id = "footerRow", placement = "footer", beforeOptionId = "jsDw")
        val contentRow = CustomWatermarkItem(id = "contentRow", placement = "content", beforeOptionId = "sgArea")

        val footer = rows(WatermarkItemSorter.buildEntries(info, listOf(footerRow, contentRow), CustomWatermarkPlacement.FOOTER))
        // Both calls get the same custom list; each keeps only the rows of its own placement.
        val content = rows(WatermarkItemSorter.buildEntries(info, listOf(footerRow, contentRow), CustomWatermarkPlacement.CONTENT))

        // footerRow sits right before its anchor jsDw, contentRow is absent from the footer, and
        // the built-in rows follow the saved drag order.
        assertEquals(listOf("kcDw", "remark", "footerRow", "jsDw", "jlDw", "sgDw"), footer)
        // Only the first three content rows are checked: contentRow lands just before sgArea.
        assertEquals(listOf("workContent", "contentRow", "sgArea"), content.take(3))
    }
}
