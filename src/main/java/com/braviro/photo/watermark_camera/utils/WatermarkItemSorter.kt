/*
 * Orders a watermark's built-in options together with user-added custom items for one placement,
 * following the option id order from WatermarkItemOrderRegistry. buildEntries produces that order,
 * and the other methods count, index, reorder or merge its result. Each custom item is anchored by
 * beforeOptionId to the built-in option it sits in front of. moveCustomItem rewrites those anchors
 * and the list order, and mergeCustomItems splices each placement into the full option list.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.CustomWatermarkItem
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo

object WatermarkItemSorter {
    fun placementOf(wxKey: String?, item: CustomWatermarkItem) =
        CustomWatermarkPlacementResolver.resolvePlacement(wxKey, item.placement)

    fun countVisibleOptions(info: BaseWatermarkInfo, placement: CustomWatermarkPlacement) =
        buildEntries(info, emptyList(), placement).count { it is OrderEntry.OptionEntry && it.info.isShow }

    fun orderedEntries(info: BaseWatermarkInfo, placement: CustomWatermarkPlacement): List<String> {
        WatermarkItemOrderRegistry.assignOptionIds(info)
        return when (WatermarkItemOrderRegistry.findOrderMode(info.key)) {
            WatermarkItemOrderMode.FLOW ->
                if (placement == CustomWatermarkPlacement.CONTENT) WatermarkItemOrderRegistry.getOptionIds(info, WatermarkItemOrderGroup.FLOW) else emptyList()
            WatermarkItemOrderMode.SECTIONED -> WatermarkItemOrderRegistry.getOptionIds(
                info,
                if (placement == CustomWatermarkPlacement.CONTENT) WatermarkItemOrderGroup.CONTENT else WatermarkItemOrderGroup.FOOTER,
            )
            WatermarkItemOrderMode.NONE -> emptyList()
        }
    }

    fun buildEntries(
        info: BaseWatermarkInfo,
        customItems: List<CustomWatermarkItem>,
        placement: CustomWatermarkPlacement,
    ): List<OrderEntry> {
        val ordered = orderedEntries(info, placement)
        val orderedIds = ordered.toSet()
        // Only non-custom options whose ids are in the order are kept. An ordered id with no
        // matching option still places the custom items anchored to it.
        val options = info.safeItemList().filterNot(WatermarkItemInfo::isCustom)
            .filter { it.optionId in orderedIds }
            .associateBy { it.optionId }
        val customsByBefore = customItems
            .filter { placementOf(info.key, it) == placement }
            .groupBy { item -> item.beforeOptionId?.takeIf { it in orderedIds } }
        return buildList {
            ordered.forEach { optionId ->
                customsByBefore[optionId]?.forEach { add(OrderEntry.CustomEntry(it)) }
                options[optionId]?.let { add(OrderEntry.OptionEntry(it)) }
            }
            customsByBefore[null]?.forEach { add(OrderEntry.CustomEntry(it)) }
        }
    }

    fun visibleEntries(
        info: BaseWatermarkInfo,
        customItems: List<CustomWatermarkItem>,
        placement: CustomWatermarkPlacement,
    ): List<CustomWatermarkInsertion> {
        // insertion counts the visible entries ahead of each visible custom item. Example: visible
        // option, hidden option, custom item gives index 1.
        var insertion = 0
        return buildList {
            buildEntries(info, customItems, placement).forEach { entry ->
                when (entry) {
                    is OrderEntry.OptionEntry -> if (entry.info.isShow) insertion += 1
                    is OrderEntry.CustomEntry -> if (entry.item.isShow) {
                        add(CustomWatermarkInsertion(entry.item, insertion))
                        insertion += 1
                    }
                }
            }
        }
    }

    fun moveCustomItem(
        info: BaseWatermarkInfo,
        items: MutableList<CustomWatermarkItem>,
        movingItem: CustomWatermarkItem,
        targetIndex: Int,
    ): Boolean {
        val placement = placementOf(info.key, movingItem)
        val entries = buildEntries(info, items, placement)
        // Matching is by identity, so an equal but distinct copy is not found and the method
        // returns false.
        val oldIndex = entries.indexOfFirst { it is OrderEntry.CustomEntry && it.item === movingItem }
        if (oldIndex < 0) return false
        val withoutMoving = entries
            .filterNot { it is OrderEntry.CustomEntry && it.item === movingItem }
            .toMutableList()
        // The target is clamped to the list without the moved item. Landing on the old index
        // returns false.
        val clampedIndex = targetIndex.coerceIn(0, withoutMoving.size)
        if (clampedIndex == oldIndex) return false
        withoutMoving.add(clampedIndex, OrderEntry.CustomEntry(movingItem))
        // 倒序遍历：每个自定义项记录紧随其后的内置选项 id，末尾的自定义项记为 null。
        var nextOptionId: String? = null
        // Example: [A, c1, B, c2] sets c1 to B and c2 to null.
        withoutMoving.asReversed().forEach { entry ->
            when (entry) {
                is OrderEntry.OptionEntry -> nextOptionId = entry.optionId
                is OrderEntry.CustomEntry -> entry.item.beforeOptionId = nextOptionId
            }
        }
        val reordered = withoutMoving.filterIsInstance<OrderEntry.CustomEntry>().map { it.item }
        // The reordered items are written into the positions this placement's items already hold,
        // so items of other placements keep their places.
        val slots = items.indices.filter { placementOf(info.key, items[it]) == placement }
        if (slots.size != reordered.size) return false
        slots.forEachIndexed { reorderedIndex, savedIndex -> items[savedIndex] = reordered[reorderedIndex] }
        return true
    }

    fun containsOptionEntry(optionIds: Set<String>, entry: OrderEntry) =
        entry is OrderEntry.OptionEntry && entry.optionId in optionIds

    fun mergeCustomItems(info: BaseWatermarkInfo, customItems: List<CustomWatermarkItem>): MutableList<OrderEntry> {
        WatermarkItemOrderRegistry.applyOrder(info)
        // The merged list starts with every non-custom option in info's item order after
        // applyOrder.
        val merged = info.safeItemList()
            .filterNot(WatermarkItemInfo::isCustom)
            .mapTo(mutableListOf<OrderEntry>()) { OrderEntry.OptionEntry(it) }
        CustomWatermarkPlacement.entries.forEach { placement ->
            if (customItems.none { placementOf(info.key, it) == placement }) return@forEach
            val ids = orderedEntries(info, placement).toSet()
            val entries = buildEntries(info, customItems, placement)
            // Each placement's block replaces its ordered options, starting where the first one
            // stood. With none present, only its custom entries are appended.
            val firstIndex = merged.indexOfFirst { containsOptionEntry(ids, it) }
            if (firstIndex >= 0) {
                merged.removeAll { containsOptionEntry(ids, it) }
                merged.addAll(firstIndex, entries)
            } else merged += entries.filterIsInstance<OrderEntry.CustomEntry>()
        }
        return merged
    }

    /**
     * The result is never negative: total 3 and used 5 gives 0.
     */
    fun remainingCount(total: Int, used: Int) = (total - used).coerceAtLeast(0)
}
