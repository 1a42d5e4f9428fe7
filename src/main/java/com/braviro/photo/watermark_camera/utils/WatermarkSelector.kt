/*
 * Sets isSelected in place so only items whose key equals the given key are selected, and a null
 * key clears every item.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.WatermarkListItemInfo

object WatermarkSelector {
    /**
     * Returns only the indexes whose flag actually changed.
     */
    fun markSelectedByKey(items: List<WatermarkListItemInfo>, key: String?): List<Int> {
        val changedIndexes = ArrayList<Int>(2)
        items.forEachIndexed { index, item ->
            val selected = key != null && item.watermarkKey == key
            if (item.isSelected != selected) {
                item.isSelected = selected
                changedIndexes.add(index)
            }
        }
        return changedIndexes
    }
}
