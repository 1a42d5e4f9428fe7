/*
 * Keeps the order of a watermark's rows for each template key. A table of definitions says which
 * rows are fixed and which sit in reorderable sections, and the user's order is stored in
 * info.builtInOptionOrder as a flat list of ids. applyOrder is the central step: it tags each
 * field item with its option id, merges the stored order into each section's default ids, writes
 * the merged order back and rebuilds info.list in the definition's display sequence. moveOption
 * and applySections edit the stored order and then rerun applyOrder, while getSortedItems,
 * getOptionIds, locateItem and isCrossSectionMove read the result for one group. For two-section
 * templates, a boundary marker in the stored list records which section each id was placed in.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.IndustryTemplateCatalog
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo

/** Also reached as OrderRuleStore, WatermarkItemOrderRegistry and WatermarkItemOrderManager. */
typealias OrderRuleStore = WatermarkOrderUtils
typealias WatermarkItemOrderRegistry = WatermarkOrderUtils
typealias WatermarkItemOrderManager = WatermarkOrderUtils

/**
 * Holds no mutable state of its own. Everything it changes lives in the BaseWatermarkInfo passed
 * in: builtInOptionOrder, list and each item's optionId.
 */
object WatermarkOrderUtils {

    /**
     * sections keeps the movable ids of each group in insertion order, and display is the render
     * sequence. An id that appears only as a Fixed row in display has no group, so locateItem and
     * moveOption treat it as not movable.
     */
    private data class Definition(
            val mode: WatermarkItemOrderMode,
            val sections: LinkedHashMap<WatermarkItemOrderGroup, List<String>>,
            val display: List<OrderItem>
    )

    /**
     * Fixed places the single item with that id; Section expands to the group's merged id order
     * while applyOrder builds the list.
     */
    private sealed interface OrderItem {
        data class Fixed(val optionId: String) : OrderItem
        data class Section(val group: WatermarkItemOrderGroup) : OrderItem
    }

    /**
     * Default order for each key. In flow entries, left lists the fixed rows shown before the
     * movable section, right is the FLOW section's default order and bottom holds fixed rows after
     * it. Sectioned entries list fixed rows, then CONTENT and FOOTER, or two columns for
     * engineeringNoObstruction. The first group listed is the one placed before the boundary
     * marker in stored orders.
     */
    private val ORDER_DEFINITIONS: Map<String, Definition> = mapOf(
            WatermarkKeyConfig.timeLocation to createFlowDefinition(
                    left = listOf("pinPaiTu", "dateTime", "location"),
                    right = listOf("latitudeLongitude", "altitude", "weather", "remark")
            ),
            WatermarkKeyConfig.timeLocationCenter to createFlowDefinition(
                    left = listOf("pinPaiTu", "dateTime", "location"),
                    right = listOf("latitudeLongitude", "altitude", "weather", "remark")
            ),
            WatermarkKeyConfig.timeAddressWeather to createFlowDefinition(
                    left = listOf("pinPaiTu", "dateTime", "location", "weather"),
                    right = listOf("latitudeLongitude", "altitude", "remark")
            ),
            WatermarkKeyConfig.jy_time_address to createFlowDefinition(
                    right = listOf("dateTime", "location", "latitudeLongitude", "altitude", "weather", "remark")
            ),
            WatermarkKeyConfig.customizeSign to createFlowDefinition(
                    left = listOf("title", "pinPaiTu", "dateTime", "location"),
                    right = listOf("latitudeLongitude", "altitude", "weather", "remark")
            ),
            WatermarkKeyConfig.customizeSignBlue to createFlowDefinition(
                    left = listOf("title", "pinPaiTu", "dateTime", "location"),
                    right = listOf("latitudeLongitude", "altitude", "weather", "remark")
            ),
            WatermarkKeyConfig.sign to createFlowDefinition(
                    left = listOf("pinPaiTu", "dateTime"),
                    right = listOf("location", "latitudeLongitude", "altitude", "weather", "remark")
            ),
            WatermarkKeyConfig.signGreen to createFlowDefinition(
                    left = listOf("pinPaiTu", "dateTime"),
                    right = listOf("location", "latitudeLongitude", "altitude", "weather", "remark")
            ),
            WatermarkKeyConfig.signYellow to createFlowDefinition(
                    left = listOf("pinPaiTu", "dateTime"),
                    right = listOf("location", "latitudeLongitude", "altitude", "weather", "remark")
            ),
            WatermarkKeyConfig.pinPaiTu to createFlowDefinition(
                    left = listOf("pinPaiTu", "dateTime"),
                    right = listOf("location", "weather", "xcy", "ywjs", "lxRen", "lxFs", "remark", "latitudeLongitude", "altitude")
            ),
            WatermarkKeyConfig.digitalClock to createFlowDefinition(
                    left = listOf("pinPaiTu", "dateTime"),
                    right = listOf("remark", "location", "latitudeLongitude", "altitude", "weather")
            ),
            WatermarkKeyConfig.sceneTakePhoto to createFlowDefinition(
                    left = listOf("takePhoto"),
                    right = listOf("dateTime", "location", "latitudeLongitude", "altitude", "weather", "remark")
            ),
            WatermarkKeyConfig.fangDao to createFlowDefinition(
                    left = listOf("title"),
                    right = listOf("dateTime", "location", "latitudeLongitude", "altitude", "weather", "lxFs", "remark")
            ),
            WatermarkKeyConfig.menDianBaiFang to createFlowDefinition(
                    left = listOf("title"),
                    right = listOf("dateTime", "location", "yeWuYuan", "shopName", "visit", "remark", "latitudeLongitude", "altitude", "weather")
            ),
            WatermarkKeyConfig.xunJianDaKa to createFlowDefinition(
                    left = listOf("pinPaiTu", "dateTime", "location"),
                    right = listOf("latitudeLongitude", "altitude", "weather", "xcContent", "workContent", "xcArea", "xcResult", "xcPerson", "remark")
            ),
            WatermarkKeyConfig.zhiQinXunluo to createFlowDefinition(
                    left = listOf("bigTitle", "pinPaiTu", "smallTitle", "dateTime"),
                    right = listOf("location", "latitudeLongitude", "altitude", "weather", "remark")
            ),
            WatermarkKeyConfig.zhzf to createFlowDefinition(
                    left = listOf("bigTitle", "pinPaiTu", "smallTitle", "dateTime"),
                    right = listOf("location", "latitudeLongitude", "altitude", "weather", "remark")
            ),
            WatermarkKeyConfig.huiYiJiLu to createFlowDefinition(
                    left = listOf("title", "pinPaiTu", "dateTime"),
                    right = listOf("location", "huiYiMc", "huiYiContent", "yuHuiRy", "yuHuiRs", "zhuChiRen", "latitudeLongitude", "altitude", "weather", "remark")
            ),
            WatermarkKeyConfig.keHuBaiFang to createFlowDefinition(
                    left = listOf("title", "pinPaiTu", "dateTime", "location"),
                    right = listOf("visitPerson", "visitObject", "visitContent", "takePhotoPerson", "remark", "latitudeLongitude", "altitude", "weather")
            ),
            WatermarkKeyConfig.wuYeGuanli to createFlowDefinition(
                    left = listOf("title", "pinPaiTu", "dateTime"),
                    right = listOf("workContent", "workArea", "wuYeCompany", "fuZeRen", "location", "weather", "latitudeLongitude", "altitude"),
                    bottom = listOf("remark")
            ),
            WatermarkKeyConfig.projectRecord to createSectioned(
                    listOf("pinPaiTu", "projectName", "dateTime"),
                    WatermarkItemOrderGroup.CONTENT to listOf(
                            "sgArea",
                            "sgContent",
                            "sgFzr",
                            "jlFzr",
                            "location",
                            "latitudeLongitude",
                            "altitude",
                            "weather"
                    ),
                    WatermarkItemOrderGroup.FOOTER to listOf("remark", "jsDw", "jlDw", "sgDw", "kcDw")
            ),
            WatermarkKeyConfig.projectGl to createSectioned(
                    listOf("projectName", "pinPaiTu"),
                    WatermarkItemOrderGroup.CONTENT to listOf(
                            "sgArea",
                            "sgContent",
                            "sgFzr",
                            "jlFzr",
                            "dateTime",
                            "location",
                            "latitudeLongitude",
                            "altitude",
                            "weather"
                    ),
                    WatermarkItemOrderGroup.FOOTER to listOf("remark", "sgDw", "jsDw", "jlDw", "psdw")
            ),
            WatermarkKeyConfig.gcjlPp to createSectioned(
                    listOf("pinPaiTu", "projectName"),
                    WatermarkItemOrderGroup.CONTENT to listOf(
                            "workContent",
                            "sgArea",
                            "sgContent",
                            "sgFzr",
                            "jlFzr",
                            "psr",
                            "dateTime",
                            "location",
                            "latitudeLongitude",
                            "altitude",
                            "weather"
                    ),
                    WatermarkItemOrderGroup.FOOTER to listOf("remark", "jsDw", "jlDw", "sgDw", "psdw")
            ),
            WatermarkKeyConfig.shiGongJinDu to createSectioned(
                    listOf("title", "pinPaiTu", "dateTime"),
                    WatermarkItemOrderGroup.CONTENT to listOf(
                            "sgArea",
                            "sgContent",
                            "sgFzr",
                            "jlFzr",
                            "location",
                            "latitudeLongitude",
                            "altitude",
                            "weather",
                            "remark"
                    ),
                    WatermarkItemOrderGroup.FOOTER to listOf("sgDw", "jsDw", "jlDw", "kcDw")
            ),
            WatermarkKeyConfig.engineeringNoObstruction to createSectioned(
                    listOf("title"),
                    WatermarkItemOrderGroup.LEFT_COLUMN to listOf("dateTime", "sgContent", "weather", "latitudeLongitude"),
                    WatermarkItemOrderGroup.RIGHT_COLUMN to listOf("sgArea", "sgFzr", "location", "sgDw")
            ),
            WatermarkKeyConfig.workRecord to createSectioned(
                    listOf("projectName", "pinPaiTu"),
                    WatermarkItemOrderGroup.CONTENT to listOf(
                            "workContent",
                            "sgArea",
                            "sgContent",
                            "sgFzr",
                            "jlFzr",
                            "takePhotoPerson",
                            "dateTime",
                            "location",
                            "latitudeLongitude",
                            "altitude",
                            "weather"
                    ),
                    WatermarkItemOrderGroup.FOOTER to listOf("remark", "jsDw", "jlDw", "sgDw", "kcDw")
            ),
            WatermarkKeyConfig.xcxs to createSectioned(
                    listOf("title", "pinPaiTu"),
                    WatermarkItemOrderGroup.CONTENT to listOf(
                            "sgArea",
                            "pald",
                            "sgContent",
                            "aqyh",
                            "name",
                            "dateTime",
                            "location",
                            "latitudeLongitude",
                            "altitude",
                            "weather"
                    ),
                    WatermarkItemOrderGroup.FOOTER to listOf(
                            "remark",
                            "jsDw",
                            "jlFzr",
                            "sgDw",
                            "sgFzr",
                            "sjdw"
                    )
            )
    )

    /**
     * applyOrder runs first so that option ids and the stored order are current. Items are then
     * kept only if their id belongs to the group, and sorted by the merged order. No table entry
     * lists "azimuth", so the filter drops the azimuth item and the code below puts it back.
     */
    fun getSortedItems(
            info: BaseWatermarkInfo,
            group: WatermarkItemOrderGroup
    ): List<WatermarkItemInfo> {
        applyOrder(info)
        val allowedIds = getOptionIds(info, group).toSet()
        val sorted = info.safeItemList().filter { it.optionId in allowedIds }
                .sortedWith(OptionOrderComparator(info, group))
                .toMutableList()
        val azimuth = info.azimuth
        // engineeringNoObstruction, industry templates and infos without an azimuth item get the
        // filtered list as is.
        if (info.key == WatermarkKeyConfig.engineeringNoObstruction ||
                IndustryTemplateCatalog.contains(info.key) ||
                azimuth == null) {
            return sorted
        }

        // The azimuth row follows the altitude row, or leads the flow section when altitude is a fixed row
        val altitudeIndex = sorted.indexOfFirst { it === info.altitude }
        val definition = resolveDefinition(info)
        // OrderItem.Fixed is a data class, so contains matches by optionId value rather than by
        // instance.
        val hasAltitudeRow = definition?.display?.contains(OrderItem.Fixed("altitude")) == true

        when {
            // Example: sorted [location, altitude, weather] has altitude at 1, which gives
            // [location, altitude, azimuth, weather]. When neither branch applies, the azimuth
            // stays out of this group's list.
            altitudeIndex >= 0 -> sorted.add(altitudeIndex + 1, azimuth)
            hasAltitudeRow && group == WatermarkItemOrderGroup.FLOW -> sorted.add(0, azimuth)
        }
        return sorted
    }

    /**
     * Returns the group's ids from the resolved definition, reordered by the stored order. The
     * result is empty when the key has no definition or the definition has no such group.
     * mergeOrder drops stored ids of other groups and the boundary marker.
     */
    fun getOptionIds(info: BaseWatermarkInfo, group: WatermarkItemOrderGroup): List<String> {
        val definition = resolveDefinition(info) ?: return emptyList()
        val baseOptionOrder = definition.sections[group] ?: return emptyList()
        val current = info.builtInOptionOrder ?: emptyList()
        return mergeOrder(baseOptionOrder, current)
    }

    /**
     * True when the range is empty or reversed, or when position lies outside the half-open range
     * [start, end). Example: start 0 and end 5 give false for 4.9 and true for 5.0 and -0.1. With
     * start 3 and end 3 the result is true for any position.
     */
    fun isOutOfRange(position: Float, start: Int, end: Int): Boolean {
        return start >= end || position < start || position >= end
    }

    /**
     * Returns NONE for keys that have neither an industry template nor a table entry.
     */
    fun findOrderMode(key: String): WatermarkItemOrderMode {
        return findDefinition(key)?.mode ?: WatermarkItemOrderMode.NONE
    }

    /**
     * Returns null when the key has no definition. An item whose id is in no section gets a null
     * group and is not movable. Custom items are located but are never movable.
     */
    fun locateItem(
            info: BaseWatermarkInfo,
            item: WatermarkItemInfo
    ): WatermarkItemOrderRule? {
        val definition = resolveDefinition(info) ?: return null
        // Runs before the lookup so that items held in info's fields carry their field's id.
        assignOptionIds(info)
        val group = findGroup(definition, item.optionId)
        return WatermarkItemOrderRule(item.optionId, group, movable = group != null && !item.isCustom)
    }

    /**
     * Returns false when the source is not movable or when the key has no definition.
     */
    fun isCrossSectionMove(
            info: BaseWatermarkInfo,
            source: WatermarkItemInfo,
            target: WatermarkItemInfo
    ): Boolean {
        val sourceRule = locateItem(info, source)?.takeIf { it.movable } ?: return false
        val targetRule = locateItem(info, target) ?: return false
        // A target in no section has a null group, which differs from the movable source's
        // non-null group, so it counts as a cross-section move.
        return targetRule.group != sourceRule.group
    }

    /**
     * targetIndex counts positions in the list after the moving id has been taken out. Example:
     * for [a, b, c], moving a to 2 gives [b, c] after removal and [b, c, a] after insertion.
     * Moving a to 0 returns false, since nothing changes. The method also returns false when the
     * key has no definition or the id is in no section.
     */
    fun moveOption(
            info: BaseWatermarkInfo,
            movingId: String,
            targetIndex: Int
    ): Boolean {
        val definition = resolveDefinition(info) ?: return false
        val group = findGroup(definition, movingId) ?: return false
        val orderedIds = getOptionIds(info, group).toMutableList()
        val oldIndex = orderedIds.indexOf(movingId)
        if (oldIndex < 0) return false

        orderedIds.removeAt(oldIndex)
        // An index past the end appends, and a negative one inserts at the front.
        val safeTarget = targetIndex.coerceIn(0, orderedIds.size)
        if (safeTarget == oldIndex) return false
        orderedIds.add(safeTarget, movingId)
        // Writes the new order and rebuilds info.list through applyOrder.
        return applyGroupOrder(info, definition, group, orderedIds)
    }

    /**
     * Replaces how ids are split between the two sections of a SECTIONED definition. Returns false
     * without writing anything unless sections names exactly the definition's two groups, and the
     * listed ids are unique across both groups and known to the resolved definition. Ids left out
     * stay in the group the resolved definition gives them and follow the listed ids in definition
     * order. Example: CONTENT given as [location] with default [sgArea, location] becomes
     * [location, sgArea].
     */
    fun applySections(
            info: BaseWatermarkInfo,
            sections: Map<WatermarkItemOrderGroup, List<String>>
    ): Boolean {
        val definition = resolveDefinition(info) ?: return false
        val groups = definition.sections.keys.toList()
        if (definition.mode != WatermarkItemOrderMode.SECTIONED || groups.size != 2 ||
                sections.keys != groups.toSet()) {
            return false
        }
        // Ids come from the resolved definition, so with independent coordinates latitude and
        // longitude are accepted and latitudeLongitude is not.
        val fixedIds = definition.sections.values.flatten()
        val selectedIds = groups.flatMap { sections[it].orEmpty() }
        if (selectedIds.size != selectedIds.toSet().size ||
                selectedIds.any { it !in fixedIds }) {
            return false
        }

        // mergeOrder keeps the listed ids first, in the given order, and places each unlisted id
        // after its nearest earlier neighbour in the base list.
        val ordered = groups.associateWith { group ->
            mergeOrder(
                    baseOrder = sections.getValue(group) +
                            definition.sections.getValue(group).filterNot { it in selectedIds },
                    prior = sections.getValue(group)
            )
        }
        // resolveDefinition later reads the marker between the two lists to regroup ids.
        // applyOrder then rewrites the stored list in merged form.
        info.builtInOptionOrder = (ordered.getValue(groups[0]) + "__watermark_section_boundary__" +
                ordered.getValue(groups[1])).toMutableList()
        applyOrder(info)
        return true
    }

    /**
     * Adapts findDefinition's result to the info's current state in two steps: coordinate
     * splitting, then regrouping a two-section definition by the stored boundary. Returns null
     * only when the key has no definition. The base is copied, not changed.
     */
    private fun resolveDefinition(info: BaseWatermarkInfo): Definition? {
        val base = findDefinition(info.key) ?: return null
        // Independent coordinates replace the combined row with separate latitude and longitude rows
        val definition = if (
                info.coordinateDisplayMode == "independent" &&
                        CoordinateFormatter.parseCoordinates(
                                info.latitudeLongitude?.editValue?.ifBlank {
                                    // The fallback to value applies only when editValue is present
                                    // but blank. A null item or a null editValue passes null on to
                                    // parseCoordinates.
                                    info.latitudeLongitude?.value.orEmpty()
                                }
                        ) != null
        ) {
            // Only the section lists change: latitudeLongitude is replaced in place by latitude
            // followed by longitude, and display is kept.
            base.copy(
                    sections = LinkedHashMap(base.sections.mapValues { (_, ids) ->
                        ids.flatMap {
                            if (it == "latitudeLongitude") {
                                listOf("latitude", "longitude")
                            } else {
                                listOf(it)
                            }
                        }
                    })
            )
        } else {
            base
        }

        val current = info.builtInOptionOrder ?: emptyList()
        // The index is -1 when no marker is stored, which leaves the definition's own grouping in
        // force.
        val boundaryIndex = current.indexOf("__watermark_section_boundary__")
        if (definition.mode != WatermarkItemOrderMode.SECTIONED ||
                definition.sections.size != 2 || boundaryIndex < 0
        ) {
            return definition
        }

        // Items before the boundary marker belong to the first section, the rest to the second
        val groups = definition.sections.keys.toList()
        val fixedIds = definition.sections.values.flatten()
        // Ids before the marker map to groups[0], and ids after it to groups[1]. putIfAbsent keeps
        // an id's first position, so a repeated id stays in the section where it first appears.
        val originalGroup = buildMap {
            current.forEachIndexed { index, optionId ->
                if (optionId != "__watermark_section_boundary__") {
                    putIfAbsent(optionId, groups[if (index < boundaryIndex) 0 else 1])
                }
            }
        }
        // Each group keeps the flattened definition order, filtered to the ids assigned to it. An
        // id missing from the stored list takes the group of its stored coordinate counterpart,
        // and otherwise its default group. Example for projectRecord: remark stored before the
        // marker moves from FOOTER to CONTENT and is listed after weather until mergeOrder applies
        // the stored order.
        val sections = groups.associateWith { group ->
            fixedIds.filter { optionId ->
                (originalGroup[optionId] ?: when (optionId) {
                    "latitude" -> originalGroup["latitudeLongitude"]
                    "longitude" -> originalGroup["latitudeLongitude"]
                    "latitudeLongitude" -> originalGroup["latitude"]
                            ?: originalGroup["longitude"]
                    else -> null
                } ?: definition.sections.entries.first { optionId in it.value }.key) == group
            }
        }
        return definition.copy(sections = LinkedHashMap(sections))
    }

    /**
     * An industry template found by key takes priority over the table. It becomes a fresh
     * SECTIONED definition with template.fixed as fixed rows, content as CONTENT and
     * signerFieldKeys as FOOTER.
     */
    private fun findDefinition(key: String): Definition? {
        val template = IndustryTemplateCatalog.find(key) ?: return ORDER_DEFINITIONS[key]
        return createSectioned(
                template.fixed,
                WatermarkItemOrderGroup.CONTENT to template.content,
                WatermarkItemOrderGroup.FOOTER to template.signerFieldKeys
        )
    }

    fun applyOrder(info: BaseWatermarkInfo) {
        // Keys without a definition only get the azimuth row moved; their stored order and option
        // ids are left untouched.
        val definition = resolveDefinition(info) ?: run {
            insertAzimuth(info)
            return
        }
        assignOptionIds(info)
        val current = info.builtInOptionOrder ?: emptyList()
        // Each section is merged against the whole stored list; mergeOrder ignores ids of other
        // sections and the marker.
        val sectionOrders = definition.sections.mapValues { (_, ids) ->
            mergeOrder(ids, current)
        }
        // The marker is written back before the second section only if it was stored and there are
        // exactly two sections; otherwise it is dropped.
        val combinedOrder = buildList {
            definition.sections.keys.forEachIndexed { index, group ->
                val marker = if (
                        index == 1 &&
                        "__watermark_section_boundary__" in current &&
                        definition.sections.size == 2
                ) {
                    listOf("__watermark_section_boundary__")
                } else {
                    emptyList()
                }
                addAll(marker + sectionOrders.getValue(group))
            }
        }
        info.builtInOptionOrder = combinedOrder.toMutableList()

        // With an empty item list, the stored order is still updated, but the list and the azimuth
        // position are left alone.
        if (info.safeItemList().isEmpty()) return
        // Items with an empty optionId are not indexed here and end up among the leftovers.
        val itemsById = info.safeItemList()
                .filter { it.optionId.isNotEmpty() }
                .associateBy { it.optionId }
        val displayed = mutableListOf<WatermarkItemInfo>()
        // Fixed rows appear at their own place, and a Section expands to its merged ids; ids
        // without an item are skipped. Example for timeLocation: pinPaiTu, dateTime and location
        // come first, then the FLOW ids.
        definition.display.forEach { displayItem ->
            when (displayItem) {
                is OrderItem.Fixed -> itemsById[displayItem.optionId]?.let(displayed::add)
                is OrderItem.Section -> sectionOrders.getValue(displayItem.group)
                        .mapNotNullTo(displayed) { itemsById[it] }
            }
        }

        // Items not covered by the definition keep their relative order at the end
        val usedOptionIds = displayed.mapTo(mutableSetOf()) { it.optionId }
        // Leftovers include items with an empty id and ids such as azimuth or calendar that no
        // table entry lists.
        displayed += info.safeItemList().filter { it.optionId !in usedOptionIds }
        info.list = displayed.toTypedArray()
        // This runs last because the azimuth item was appended among the leftovers.
        insertAzimuth(info)
    }

    /**
     * Items are compared by identity. Example: [dateTime, altitude, weather, azimuth] becomes
     * [dateTime, altitude, azimuth, weather]. When the altitude item is not in the list, the
     * azimuth goes to the end. Industry template keys are left untouched.
     */
    private fun insertAzimuth(info: BaseWatermarkInfo) {
        if (IndustryTemplateCatalog.contains(info.key)) return
        val azimuth = info.azimuth ?: return
        val ordered = info.safeItemList().toMutableList()
        ordered.removeAll { it === azimuth }
        val altitudeIndex = ordered.indexOfFirst { it === info.altitude }
        val insertIndex = if (altitudeIndex >= 0) altitudeIndex + 1 else ordered.size
        ordered.add(insertIndex, azimuth)
        info.list = ordered.toTypedArray()
    }

    /**
     * Builds a new stored order in which only targetGroup takes targetOrder. Every other group
     * keeps its merged ids from getOptionIds. The marker is kept before the second group only if
     * it was already stored. Always returns true once applyOrder has rebuilt info.list.
     */
    private fun applyGroupOrder(
            info: BaseWatermarkInfo,
            definition: Definition,
            targetGroup: WatermarkItemOrderGroup,
            targetOrder: List<String>
    ): Boolean {
        val current = info.builtInOptionOrder ?: emptyList()
        val hasBoundary = "__watermark_section_boundary__" in current
        val combinedOrder = buildList {
            definition.sections.keys.forEachIndexed { index, group ->
                val marker = if (
                        index == 1 &&
                        hasBoundary
                ) {
                    listOf("__watermark_section_boundary__")
                } else {
                    emptyList()
                }
                val ids = if (group == targetGroup) {
                    targetOrder
                } else {
                    // This still reads the old stored order, because builtInOptionOrder is
                    // assigned only after the list is built.
                    getOptionIds(info, group)
                }
                addAll(marker + ids)
            }
        }
        info.builtInOptionOrder = combinedOrder.toMutableList()
        applyOrder(info)
        return true
    }

    /**
     * Writes each field's fixed id onto the item held in that field, skipping null fields.
     * Option-id lookups everywhere else depend on this.
     */
    fun assignOptionIds(info: BaseWatermarkInfo) {
        buildOptionPairs(info).forEach { (optionId, item) ->
            item?.optionId = optionId
        }
    }

    /**
     * Definition ids match by these strings. latitude and longitude map to the separate fields
     * used once resolveDefinition has split the coordinate row.
     */
    private fun buildOptionPairs(info: BaseWatermarkInfo): List<Pair<String, WatermarkItemInfo?>> {
        return listOf(
                "dateTime" to info.dateTime,
                "calendar" to info.calendar,
                "location" to info.location,
                "latitudeLongitude" to info.latitudeLongitude,
                "latitude" to info.latitudeField,
                "longitude" to info.longitudeField,
                "altitude" to info.altitude,
                "weather" to info.weather,
                "azimuth" to info.azimuth,
                "remark" to info.remark,
                "projectName" to info.projectName,
                "sgArea" to info.sgArea,
                "sgContent" to info.sgContent,
                "sgFzr" to info.sgFzr,
                "jlFzr" to info.jlFzr,
                "jsDw" to info.jsDw,
                "jlDw" to info.jlDw,
                "sgDw" to info.sgDw,
                "kcDw" to info.kcDw,
                "title" to info.title,
                "takePhoto" to info.takePhoto,
                "workContent" to info.workContent,
                "takePhotoPerson" to info.takePhotoPerson,
                "bigTitle" to info.bigTitle,
                "smallTitle" to info.smallTitle,
                "workArea" to info.workArea,
                "wuYeCompany" to info.wuYeCompany,
                "fuZeRen" to info.fuZeRen,
                "huiYiMc" to info.huiYiMc,
                "huiYiContent" to info.huiYiContent,
                "yuHuiRy" to info.yuHuiRy,
                "yuHuiRs" to info.yuHuiRs,
                "zhuChiRen" to info.zhuChiRen,
                "yeWuYuan" to info.yeWuYuan,
                "shopName" to info.shopName,
                "visit" to info.visit,
                "visitPerson" to info.visitPerson,
                "visitObject" to info.visitObject,
                "visitContent" to info.visitContent,
                "xcContent" to info.xcContent,
                "xcArea" to info.xcArea,
                "xcResult" to info.xcResult,
                "xcPerson" to info.xcPerson,
                "pinPaiTu" to info.pinPaiTu,
                "lxFs" to info.lxFs,
                "xcy" to info.xcy,
                "ywjs" to info.ywjs,
                "lxRen" to info.lxRen,
                "pald" to info.pald,
                "aqyh" to info.aqyh,
                "name" to info.name,
                "sjdw" to info.sjdw,
                "psr" to info.psr,
                "psdw" to info.psdw,
                "workTime" to info.workTime
        )
    }

    /**
     * The first section containing the id wins; the result is null when the id is in no section.
     */
    private fun findGroup(definition: Definition, optionId: String): WatermarkItemOrderGroup? {
        return definition.sections.entries.firstOrNull { optionId in it.value }?.key
    }

    // Keeps the prior order of known ids and inserts missing ones next to their nearest ordered neighbour
    private fun mergeOrder(baseOrder: List<String>, prior: List<String>): List<String> {
        // Example: baseOrder [a, b, c, d] with prior [c, x, a, c] first gives merged [c, a], with
        // x and the repeated c removed. b goes after a to give [c, a, b], and d goes after c to
        // give [c, d, a, b]. An empty prior yields baseOrder unchanged.
        val allowed = baseOrder.toSet()
        val merged = prior.asSequence().filter { it in allowed }.distinct().toMutableList()
        baseOrder.forEachIndexed { baseIndex, optionId ->
            if (optionId in merged) return@forEachIndexed
            // The search runs backwards from baseIndex to find the nearest earlier base id already
            // merged.
            val previous = baseOrder.subList(0, baseIndex).asReversed()
                    .firstOrNull { candidate -> candidate in merged }
            val next = baseOrder.subList(baseIndex + 1, baseOrder.size)
                    .firstOrNull { candidate -> candidate in merged }
            // The new id goes right after its earlier neighbour, otherwise right before its later
            // one, otherwise at the end.
            val insertIndex = when {
                previous != null -> merged.indexOf(previous) + 1
                next != null -> merged.indexOf(next)
                else -> merged.size
            }
            merged.add(insertIndex.coerceIn(0, merged.size), optionId)
        }
        return merged
    }

    /**
     * Only the right list is reorderable. Example: jy_time_address has no fixed rows before its
     * section, while wuYeGuanli shows left rows, then the FLOW section, then remark at the bottom.
     */
    private fun createFlowDefinition(
            left: List<String> = emptyList(),
            right: List<String>,
            bottom: List<String> = emptyList()
    ): Definition {
        val fixed: List<OrderItem> = left.map(OrderItem::Fixed) +
                OrderItem.Section(WatermarkItemOrderGroup.FLOW) +
                bottom.map(OrderItem::Fixed)
        return Definition(
                WatermarkItemOrderMode.FLOW,
                linkedMapOf(WatermarkItemOrderGroup.FLOW to right),
                fixed
        )
    }

    /**
     * Fixed rows are displayed first, then each section in the order of the pairs given. That
     * order also decides which group counts as first and which as second for the boundary marker.
     */
    private fun createSectioned(
            fixedDisplay: List<String>,
            vararg sections: Pair<WatermarkItemOrderGroup, List<String>>
    ): Definition {
        // The spread keeps the vararg order, which resolveDefinition, applyOrder and applySections
        // rely on through keys.toList().
        val sectionMap = linkedMapOf(*sections)
        return Definition(
                WatermarkItemOrderMode.SECTIONED,
                sectionMap,
                fixedDisplay.map(OrderItem::Fixed) + sectionMap.keys.map(OrderItem::Section)
        )
    }

    class OptionOrderComparator(
            private val info: BaseWatermarkInfo,
            private val group: WatermarkItemOrderGroup
    ) : Comparator<WatermarkItemInfo> {
        /**
         * getOptionIds is rebuilt on every comparison, so each call resolves the definition and
         * merges again. An id missing from the list gets -1 and sorts before known ids;
         * getSortedItems filters first, so its items are all found.
         */
        override fun compare(o1: WatermarkItemInfo, o2: WatermarkItemInfo): Int {
            val index1 = getOptionIds(info, group).indexOf(o1.optionId)
            val index2 = getOptionIds(info, group).indexOf(o2.optionId)
            return index1.compareTo(index2)
        }

    }

}
