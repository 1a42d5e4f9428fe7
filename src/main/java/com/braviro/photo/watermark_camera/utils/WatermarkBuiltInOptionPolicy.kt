/*
 * Rebuilds a watermark's item list so that built-in extras (logo, coordinates, altitude, weather
 * and azimuth) exist as items, adding hidden, switchable supplemental copies from the config when
 * the watermark lacks them. enrich first assigns option ids and swaps list entries for the
 * watermark's own field objects. It then resolves each extra through resolveOrReplace, which
 * merges duplicate supplemental items of one type into one shared object and writes it back to the
 * field. Extras go in at fixed positions, split latitude and longitude items are added only in
 * independent coordinate mode, and ids and order are reapplied at the end.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkConfig
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo

internal object WatermarkBuiltInOptionPolicy {

    fun enrich(watermarkInfo: BaseWatermarkInfo) {
        // With no items, nothing is done, not even id assignment.
        if (watermarkInfo.safeItemList().isEmpty()) return
        // Ids must exist before matching, because matchExistingItems compares items by optionId.
        WatermarkOrderUtils.assignOptionIds(watermarkInfo)

        val items = watermarkInfo.safeItemList().toMutableList()
        // The later contains and === checks rely on the list holding the watermark's own field
        // objects.
        matchExistingItems(watermarkInfo, items)
        if (WatermarkTemplatePolicy.resolve(watermarkInfo.key).displayLogoFirst) {
            val logo = resolveOrReplace(watermarkInfo.pinPaiTu, WatermarkConfig.INSTANCE::getPinPaiTu, items) {
                watermarkInfo.pinPaiTu = it
            }
            if (logo.isSupplemental && !items.contains(logo)) {
                // The logo goes right after the title. When no title is in the list, indexOfTitle
                // gives -1, so the logo lands at index 0.
                items.add((indexOfTitle(watermarkInfo, items) + 1).coerceIn(0, items.size), logo)
            }
        }

        val independentExtras = buildList {
            resolveSupplemental(
                watermarkInfo.latitudeLongitude,
                WatermarkConfig.INSTANCE::getLatitudeLongitude,
                items,
            ) {
                watermarkInfo.latitudeLongitude = it
            }?.let(::add)

            resolveSupplemental(watermarkInfo.altitude, WatermarkConfig.INSTANCE::getAltitude, items) {
                watermarkInfo.altitude = it
            }?.let(::add)

            resolveSupplemental(watermarkInfo.weather, WatermarkConfig.INSTANCE::getWeather, items) {
                watermarkInfo.weather = it
            }?.let(::add)
        }
        if (independentExtras.isNotEmpty()) {
            // Extras go just before the remark item, or at the end if there is none. For example,
            // [title, time, remark] plus two extras becomes [title, time, extra1, extra2, remark].
            val insertIndex = items.indexOfFirst { it === watermarkInfo.remark }.takeIf { it >= 0 } ?: items.size
            items.addAll(insertIndex, independentExtras)
        }
        // Azimuth is always appended at the end, after any remark.
        resolveSupplemental(watermarkInfo.azimuth, WatermarkConfig.INSTANCE::getAzimuth, items) {
            watermarkInfo.azimuth = it
        }?.let(items::add)

        // Earlier split items are dropped, so they appear at most once and never outside
        // independent mode.
        items.removeAll { it.optionId == "latitude" || it.optionId == "longitude" }
        val coordinate = watermarkInfo.latitudeLongitude
        val parsed = CoordinateFormatter.parseCoordinates(
            coordinate?.editValue?.let { if (it.isBlank()) coordinate.value else it }
        )
        if (watermarkInfo.coordinateDisplayMode == "independent" &&
            coordinate != null && parsed != null
        ) {
            // Existing split fields are reused. New ones copy the coordinate's visibility.
            // Clearing the edit values and autoGet keeps the parsed text as their value.
            val latitude = watermarkInfo.latitudeField
                ?: WatermarkItemInfo("纬度", isShow = coordinate.isShow, canOff = true).also {
                    watermarkInfo.latitudeField = it
                }
            val longitude = watermarkInfo.longitudeField
                ?: WatermarkItemInfo("经度", isShow = coordinate.isShow, canOff = true).also {
                    watermarkInfo.longitudeField = it
                }
            latitude.optionId = "latitude"
            longitude.optionId = "longitude"
            latitude.value = parsed.latitude
            longitude.value = parsed.longitude
            latitude.editValue = ""
            longitude.editValue = ""
            latitude.autoGet = false
            longitude.autoGet = false
            items.addAll(listOf(latitude, longitude))
        }

        watermarkInfo.list = items.toTypedArray()
        // Ids are reassigned for newly added items before the final order is applied.
        WatermarkOrderUtils.assignOptionIds(watermarkInfo)
        WatermarkOrderUtils.applyOrder(watermarkInfo)
    }

    private fun resolveOrReplace(
        existing: WatermarkItemInfo?,
        produce: () -> WatermarkItemInfo,
        items: MutableList<WatermarkItemInfo>,
        initialize: (WatermarkItemInfo) -> Unit,
    ): WatermarkItemInfo {
        // A real, non-supplemental field is returned as is, and the list is left untouched.
        if (existing != null && !existing.isSupplemental) return existing
        val resolved = existing ?: produce().markSupplemental()
        val duplicateIndices = items.indices.filter {
            items[it].isSupplemental && items[it].watermarkType == resolved.watermarkType
        }
        // The source is the watermark's field, else the first same-type supplemental item in the
        // list, else the new item. The first duplicate slot takes the source and the rest are
        // removed. For example, with duplicates at 2 and 5, slot 2 is kept and 5 is removed.
        val source = existing ?: duplicateIndices.firstOrNull()?.let(items::get) ?: resolved
        duplicateIndices.firstOrNull()?.let { items[it] = source }
        // Remove from the back so the remaining indices stay valid
        duplicateIndices.drop(1).asReversed().forEach(items::removeAt)
        initialize(source)
        return source
    }

    private fun resolveSupplemental(
        existing: WatermarkItemInfo?,
        produce: () -> WatermarkItemInfo,
        items: MutableList<WatermarkItemInfo>,
        initialize: (WatermarkItemInfo) -> Unit,
    ): WatermarkItemInfo? {
        val resolved = resolveOrReplace(existing, produce, items, initialize)
        // Returns null when the item is already in the list, so callers insert each extra at most
        // once.
        return resolved.takeIf { it.isSupplemental && !items.contains(it) }
    }

    private fun indexOfTitle(watermarkInfo: BaseWatermarkInfo, items: List<WatermarkItemInfo>): Int {
        val title = listOf(
            watermarkInfo.projectName,
            watermarkInfo.title,
            watermarkInfo.bigTitle,
            watermarkInfo.smallTitle,
        ).firstNotNullOfOrNull { it }
        // Only the first non-null candidate is looked up. If it is not in the list, the result is
        // -1 even when a later title is present.
        return title?.let(items::indexOf)?.takeIf { it >= 0 } ?: -1
    }

    private fun matchExistingItems(
        watermarkInfo: BaseWatermarkInfo,
        items: MutableList<WatermarkItemInfo>,
    ) {
        val usedIndices = mutableSetOf<Int>()
        // Each wrapper claims at most one unused slot. Custom items match only by identity, and
        // others match by a non-empty optionId or by the same stableName and watermarkType.
        watermarkInfo.setWatermarkItemInfoList().filterNotNull().forEach { wrapper ->
            val matchingIndex = items.indices.firstOrNull { index ->
                if (index in usedIndices) return@firstOrNull false
                val item = items[index]
                if (item === wrapper) return@firstOrNull true
                if (item.isCustom) return@firstOrNull false
                (item.optionId.isNotEmpty() && item.optionId == wrapper.optionId) ||
                    (item.stableName == wrapper.stableName && item.watermarkType == wrapper.watermarkType)
            }
            if (matchingIndex != null) {
                usedIndices.add(matchingIndex)
                if (items[matchingIndex] !== wrapper) items[matchingIndex] = wrapper
            }
        }
    }

    private fun WatermarkItemInfo.markSupplemental(): WatermarkItemInfo = apply {
        isShow = false
        canOff = true
        isSupplemental = true
        // An existing originalName is kept and never overwritten with the name.
        if (originalName.isEmpty()) originalName = name
    }
}
