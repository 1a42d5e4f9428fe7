/*
 * Turns a batch edit draft into a BatchEditPlan with one BatchEditEntry per selected photo.
 * applyBatchDraft checks every draft input before touching any item. It then works on the value
 * returned by BatchWatermarkStateCodec.deepCopy, rewriting time, coordinates, address, altitude,
 * weather, remark and visibility on it. It records notes, manual field ids and overrides in the
 * entry. The helpers map the ids in FIELD_LABELS to watermark items and read their effective text.
 * Time state (originTime, timedCount) and the two seeded Random instances carry across items, so
 * the same draft and seeds give the same plan.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.batch.BatchExportStatus
import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkItem
import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkStateCodec
import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkValueMapper
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import java.util.Calendar
import java.util.Locale
import kotlin.random.Random

object BatchEditApplier {
    // 1900-01-01T00:00:00Z, the earliest accepted timestamp.
    private const val MIN_EDITABLE_MILLIS = -2208988800000L

    // One millisecond after 9999-12-31T23:59:59Z, exclusive upper bound.
    private const val MAX_EDITABLE_MILLIS_EXCLUSIVE = 253402300799001L

    /**
     * Ordered id-to-label map: its key order fixes the key order of buildFieldValueMap and the set
     * of ids commonVisibilityMode compares, and its labels prefix the entry notes.
     */
    private val FIELD_LABELS = linkedMapOf(
        "dateTime" to "时间",
        "location" to "地点",
        "latitude" to "纬度",
        "longitude" to "经度",
        "altitude" to "海拔",
        "weather" to "天气",
        "remark" to "备注"
    )

    /**
     * Yields one string per FIELD_LABELS id; a null info or a missing field gives "" for that id.
     * For latitude and longitude the combined coordinate text is parsed, and if parsing fails both
     * keys receive the whole combined text unchanged.
     */
    fun buildFieldValueMap(info: BaseWatermarkInfo?): Map<String, String> {
        return FIELD_LABELS.keys.associateWith { id ->
            val field = findField(info, id)
            when (id) {
                "dateTime" -> field?.let {
                    "${effectiveValue(it)} ${it.editValue2?.takeIf(String::isNotBlank) ?: it.value2}"
                }.orEmpty()
                "latitude" -> CoordinateFormatter.parseCoordinates(effectiveValue(field))?.latitude
                    ?: effectiveValue(field)
                "longitude" -> CoordinateFormatter.parseCoordinates(effectiveValue(field))?.longitude
                    ?: effectiveValue(field)
                else -> effectiveValue(field)
            }
        }
    }

    /**
     * Returns the map instance itself rather than a copy.
     */
    fun getFieldLabels(): LinkedHashMap<String, String> = FIELD_LABELS

    /**
     * Latitude, longitude and latitudeLongitude all resolve to the one combined coordinate item.
     * dateTime falls back to the calendar item. remark falls back to the first non-custom list
     * entry whose optionId is "remark". Any other id gives null.
     */
    fun findField(info: BaseWatermarkInfo?, id: String): WatermarkItemInfo? {
        return when (id) {
            "dateTime" -> info?.dateTime ?: info?.calendar
            "location" -> info?.location
            "latitude", "longitude", "latitudeLongitude" -> info?.latitudeLongitude
            "altitude" -> info?.altitude
            "weather" -> info?.weather
            "remark" -> info?.remark ?: info?.safeItemList()?.firstOrNull { !it.isCustom && it.optionId == "remark" }
            else -> null
        }
    }

    fun isFieldShown(info: BaseWatermarkInfo?, id: String): Boolean {
        // The split latitude/longitude items are consulted only in "independent" mode with a
        // parsable combined value; otherwise the combined item's flag answers for both ids.
        val field = if (info?.coordinateDisplayMode == "independent" && CoordinateFormatter.parseCoordinates(
                effectiveValue(info.latitudeLongitude)
            ) != null
        ) {
            when (id) {
                "latitude" -> info.latitudeField
                "longitude" -> info.longitudeField
                else -> findField(info, id)
            }
        } else findField(info, id)
        // A missing field counts as hidden.
        return field?.isShow == true
    }

    // Edited value when present; a blank edit falls back to the original value.
    fun effectiveValue(info: WatermarkItemInfo?): String {
        // A null item or a null editValue yields "" even when value holds text. For example, value
        // "A" with editValue " " yields "A".
        val editValue = info?.editValue ?: return ""
        return (if (editValue.isBlank()) info.value else editValue) ?: ""
    }

    /** A location item's text (value and edited value) and visibility, to tell whether an edit changed it. */
    fun getLocationKey(info: WatermarkItemInfo?): String = "${info?.value}|${info?.editValue}|${info?.isShow}"

    fun commonVisibilityMode(visibility: Map<String, String>): String? {
        // Ids missing from the map count as "keep", and keys outside FIELD_LABELS are ignored. The
        // result is the mode only when all seven ids agree, otherwise null; an empty map gives
        // "keep".
        return FIELD_LABELS.keys.map { visibility[it] ?: "keep" }.distinct().singleOrNull()
    }

    /**
     * Manual-field tracking stores both coordinate halves under the single combined id.
     */
    fun toManualFieldId(id: String): String = when (id) {
        "latitude", "longitude" -> "latitudeLongitude"
        else -> id
    }

    /**
     * Returns false and appends an explanatory note when the template lacks the field, or when
     * protectManual is set and the item's manual ids already contain the field. The missing-field
     * check runs first. Callers rely on the note being added here.
     */
    fun canApplyField(
        info: BaseWatermarkInfo?,
        entry: BatchEditEntry,
        draft: BatchEditDraft,
        item: BatchWatermarkItem,
        id: String
    ): Boolean {
        if (findField(info, id) == null) {
            entry.notes += "${FIELD_LABELS[id] ?: id}：模板无字段"
            return false
        }
        if (draft.protectManual && item.manualFieldIds.contains(toManualFieldId(id))) {
            // Ids without a label here can only be latitudeLongitude, hence the coordinate label
            // fallback.
            entry.notes += "${FIELD_LABELS[id] ?: "经纬度"}：保护手动值"
            return false
        }
        return true
    }

    fun randomDistance(minimumDistance: Double, maximumDistance: Double, random: Random): Double =
        CoordinateGenerator.randomInRange(minimumDistance, maximumDistance, random)

    /**
     * Bearing in degrees, from 0 inclusive to 360 exclusive.
     */
    fun randomBearing(random: Random): Double = random.nextDouble(0.0, 360.0)

    /**
     * require failures throw IllegalArgumentException, unparsable numbers throw
     * IllegalStateException, and Math.addExact/multiplyExact throw ArithmeticException on
     * overflow. All of these abort the whole plan, so no partial plan is returned.
     */
    @Throws(IllegalArgumentException::class)
    fun applyBatchDraft(
        items: List<BatchWatermarkItem>,
        draft: BatchEditDraft,
        generation: Long
    ): BatchEditPlan {
        require(draft.selectedIds.isNotEmpty()) { "请选择应用范围" }
        val keepTime = draft.timeFormat == "keep"
        // The time format must be "keep" or the storage value of a supported format.
        require(keepTime || DateFormatHelper.getSupportedFormats()
            .any { it.storageValue == draft.timeFormat }
        ) { "请选择有效的时间格式" }
        val timeRandom = Random(draft.timeSeed)
        val coordinateRandom = Random(draft.coordinateSeed)
        // Intervals outside their own mode are 0, so the min/max check below passes trivially.
        val fixedIntervalSeconds = if (draft.timeMode == "fixed") draft.interval.totalSeconds() else 0L
        val minimumIntervalSeconds =
            if (draft.timeMode == "random") draft.minimum.totalSeconds() else 0L
        val maximumIntervalSeconds =
            if (draft.timeMode == "random") draft.maximum.totalSeconds() else 0L
        require(minimumIntervalSeconds <= maximumIntervalSeconds) { "最小间隔不能大于最大间隔" }
        // Random steps are drawn in units of this scale. For example, minimum 60 s, maximum 300 s
        // and scale 60 give nextLong(1, 6) * 60, which is 60 to 300 seconds in 60-second steps.
        val timeScale =
            minOf(draft.minimum.quantum(), draft.maximum.quantum())
        // Null means coordinates are left alone; otherwise both inputs must parse and pass the
        // lat/lng range check.
        val sourceCoordinate = if (draft.coordinateMode == "keep") null else {
            val latitude = draft.latitude.toDoubleOrNull() ?: throw IllegalStateException("请输入合法纬度")
            val longitude = draft.longitude.toDoubleOrNull() ?: throw IllegalStateException("请输入合法经度")
            CoordinateGenerator.requireValidLatLng(latitude, longitude)
            CoordinateGenerator.Coordinate(latitude, longitude)
        }
        val minimumDistance =
            if (draft.coordinateMode == "random") {
                draft.coordinateMinimum.toDoubleOrNull()
                    ?: throw IllegalStateException("请输入最小半径（米）")
            } else {
                // Outside random mode the radii are fixed at 1 and 150 metres and are not
                // validated, though they are still passed to CoordinateGenerator.plan.
                1.0
            }
        val maximumDistance =
            if (draft.coordinateMode == "random") {
                draft.coordinateMaximum.toDoubleOrNull()
                    ?: throw IllegalStateException("请输入最大半径（米）")
            } else {
                150.0
            }
        if (draft.coordinateMode == "random") {
            CoordinateGenerator.requireValidRadii(minimumDistance, maximumDistance)
        }
        val sameAltitude = if (draft.altitudeMode == "same") {
            // A blank entry fails to parse and is rejected rather than treated as 0; NaN and
            // infinities are rejected too.
            draft.altitude.trim().toDoubleOrNull()
                ?.takeIf(Double::isFinite)
                ?: throw IllegalStateException("请输入合法海拔，空值不等于0")
        } else {
            null
        }
        if (draft.timeMode != "keep") {
            // The start is checked only when times will be written.
            require(draft.startMillis >= MIN_EDITABLE_MILLIS && draft.startMillis < MAX_EDITABLE_MILLIS_EXCLUSIVE) {
                "日期超出有效范围"
            }
        }
        // The first item that receives a time gets startMillis exactly; later ones add steps to
        // this running value.
        var originTime = draft.startMillis
        // Counts items that actually received a time; only those advance the interval.
        var timedCount = 0
        // On duplicate item ids the last item wins. Selected ids with no matching item are dropped
        // silently, and the output order follows selectedIds.
        val selected = items.associateBy(BatchWatermarkItem::id)
        val targets = draft.selectedIds.distinct().mapNotNull(selected::get)
        val entries = targets.map { item ->
            val before = BatchWatermarkStateCodec.deepCopy(item.watermarkInfo)
            // after holds the same info object as before, so every mutation of before below also
            // shows in entry.after.
            val after = item.copy(watermarkInfo = before)
            val entry = BatchEditEntry(item, after)
            val time = before?.dateTime
            // Both sides are normalised through findFormatByStorageValue before comparing. Only
            // the dateTime item is reformatted, never the calendar item.
            val formatChanged = !keepTime && time != null &&
                DateFormatHelper.findFormatByStorageValue(time.dateTimeFormat).storageValue != draft.timeFormat
            if (formatChanged) {
                time!!.dateTimeFormat = draft.timeFormat
            }
            if (!keepTime && time == null) {
                val hasCalendar = before?.calendar != null
                entry.notes += "时间格式：" + if (hasCalendar) {
                    "日历模板保留固定日期样式"
                } else {
                    "模板无时间字段"
                }
            }
            // Whether this item received a new time; it decides below whether the existing time
            // text must be reformatted instead.
            val timeApplied = if (draft.timeMode == "keep") {
                false
            } else if (!canApplyField(before, entry, draft, item, "dateTime")) {
                false
            } else {
                // Items refused by canApplyField neither advance the time nor consume random
                // draws. In "fixed" mode with 90 s, successive timed items get start, start+90000
                // and start+180000 ms; in "same" mode all get start.
                val timeIndex = timedCount++
                if (timeIndex > 0 && draft.timeMode != "same") {
                    val step = if (draft.timeMode == "fixed") {
                        fixedIntervalSeconds
                    } else {
                        // The upper bound of nextLong is exclusive, so the +1 lets the maximum
                        // step be drawn.
                        timeRandom.nextLong(
                            minimumIntervalSeconds / timeScale,
                            maximumIntervalSeconds / timeScale + 1L
                        ) * timeScale
                    }
                    originTime = Math.addExact(originTime, Math.multiplyExact(step, 1_000L))
                }
                // Every generated time is range-checked, not only the start.
                require(originTime >= MIN_EDITABLE_MILLIS && originTime < MAX_EDITABLE_MILLIS_EXCLUSIVE) {
                    "结果日期超出有效范围"
                }
                BatchWatermarkValueMapper.applyTime(before, originTime)
                // Marks dateTime as manual and stores the exact millis used.
                entry.after = entry.after.copy(
                    manualFieldIds = entry.after.manualFieldIds + "dateTime",
                    batchTimeOverrideMillis = originTime
                )
                true
            }
            // Format changed but no new time was applied: the existing date and time are
            // re-rendered in the new format.
            if (formatChanged && !timeApplied && time != null) {
                val base = Calendar.getInstance().apply {
                    // Base time precedence: previous batch override, then the item's stored
                    // instant, then metadata time, then the draft start.
                    timeInMillis = item.batchTimeOverrideMillis
                        ?: time.dateTimeInstantMillis
                        ?: item.resolvedMetadata?.time?.millis
                        ?: draft.startMillis
                }
                // previous is the text currently shown, read from the unedited item;
                // previousCalendar is what the old format would render from base.
                val previous = DateFormatHelper.getDisplayValues(item.watermarkInfo?.dateTime)
                val previousCalendar = DateFormatHelper.formatCalendar(
                    base,
                    before!!.isDigital,
                    DateFormatHelper.findFormatByStorageValue(item.watermarkInfo?.dateTime?.dateTimeFormat)
                )
                // Keep hand-entered date text when it no longer matches the computed one.
                val displayed = if (previous != previousCalendar && (
                        "dateTime" in item.manualFieldIds ||
                            item.batchTimeOverrideMillis == null &&
                            item.resolvedMetadata == null
                        )
                ) {
                    DateFormatHelper.resolveDisplayValues(
                        previous.date,
                        previous.time,
                        before.isDigital,
                        DateFormatHelper.findFormatByStorageValue(draft.timeFormat),
                        base
                    )
                } else {
                    DateFormatHelper.formatCalendar(base, before.isDigital, DateFormatHelper.findFormatByStorageValue(draft.timeFormat))
                }
                // Both original and edited values are overwritten so that effectiveValue returns
                // the new text.
                time.apply {
                    value = displayed.date
                    editValue = displayed.date
                    value2 = displayed.time
                    editValue2 = displayed.time
                }
            }
            if (sourceCoordinate != null &&
                canApplyField(before, entry, draft, item, "latitudeLongitude")
            ) {
                // A one-element plan yields exactly one assignment; single() throws if that ever
                // differs.
                val generated = CoordinateGenerator.plan(
                    listOf(CoordinateGenerator.Item(item.id, true)),
                    sourceCoordinate.latitude,
                    sourceCoordinate.longitude,
                    draft.coordinateMode == "random",
                    { randomDistance(minimumDistance, maximumDistance, coordinateRandom) },
                    { randomBearing(coordinateRandom) },
                    minimumDistance,
                    maximumDistance
                ).assignments.single()
                // The coordinate flag is captured before applyCoordinates and restored afterwards;
                // a previously null flag becomes false.
                val showCoordinate = before?.latitudeLongitude?.isShow
                BatchWatermarkValueMapper.applyCoordinates(
                    before,
                    generated.latitude,
                    generated.longitude
                )
                before?.latitudeLongitude?.isShow = showCoordinate ?: false
                // The current address is preserved into originalAddressState only while the
                // original address is still pending.
                val addressState = if (entry.after.isOriginalAddressPending) {
                    BatchOriginalAddressPolicy.preserveOriginalAddress(
                        entry.after.originalAddressState,
                        BatchOriginalAddressPolicy.AddressInput(
                            effectiveValue(before?.location),
                            before?.location?.isShow == true
                        )
                    )
                } else {
                    entry.after.originalAddressState
                }
                entry.after = entry.after.copy(
                    coordinateType = draft.coordinateType,
                    manualFieldIds = entry.after.manualFieldIds + "latitudeLongitude",
                    originalAddressState = addressState,
                    batchCoordinateOverride = BatchCoordinateOverride(generated.latitude, generated.longitude)
                )
            }
            // "same" writes the draft address now. Any other non-keep mode leaves the text and
            // only sets addressStatus and a note for a later lookup.
            if (draft.addressMode != "keep" &&
                canApplyField(before, entry, draft, item, "location")
            ) {
                if (draft.addressMode == "same") {
                    before?.location?.apply {
                        value = draft.address
                        editValue = draft.address
                    }
                    entry.after = entry.after.copy(
                        manualFieldIds = entry.after.manualFieldIds + "location",
                        originalAddressState = BatchOriginalAddressPolicy.preserveOriginalAddress(
                            entry.after.originalAddressState,
                            BatchOriginalAddressPolicy.AddressInput(
                                draft.address,
                                before?.location?.isShow == true
                            )
                        )
                    )
                } else {
                    // Status depends on the coordinate as it stands after the coordinate step
                    // above.
                    entry.addressStatus =
                        if (CoordinateFormatter.parseCoordinates(
                                effectiveValue(
                                    before?.latitudeLongitude
                                )
                            ) != null
                        ) {
                            "待获取"
                        } else {
                            "无有效坐标，保留原地点"
                        }
                    entry.notes += "地点按最终坐标获取，成功前保留原值"
                }
            }
            if (draft.altitudeMode != "keep" &&
                canApplyField(before, entry, draft, item, "altitude")
            ) {
                // In "same" mode the draft altitude is used; otherwise the photo's metadata
                // altitude, whose absence leaves the field untouched.
                val altitude = sameAltitude ?: item.resolvedMetadata?.altitudeMeters
                if (altitude == null || !altitude.isFinite()) {
                    entry.notes += "原图海拔缺失，保留原值"
                } else {
                    // Whole numbers drop the fraction. For example, 12.0 becomes "12米" and 12.5
                    // becomes "12.5米".
                    val displayAltitude = if (altitude % 1.0 == 0.0) {
                        altitude.toLong().toString()
                    } else {
                        altitude.toString()
                    }
                    val altitudeText = String.format(
                        Locale.US,
                        "%s米",
                        displayAltitude
                    )
                    before?.altitude?.apply {
                        value = altitudeText
                        editValue = altitudeText
                    }
                    entry.after = entry.after.copy(
                        manualFieldIds = entry.after.manualFieldIds + "altitude"
                    )
                }
            }
            // Weather and remark change only in "same" mode.
            if (draft.weatherMode == "same" &&
                canApplyField(before, entry, draft, item, "weather")
            ) {
                before?.weather?.apply {
                    value = draft.weather
                    editValue = draft.weather
                }
                entry.after = entry.after.copy(
                    manualFieldIds = entry.after.manualFieldIds + "weather"
                )
            }
            if (draft.remarkMode == "same" &&
                canApplyField(before, entry, draft, item, "remark")
            ) {
                findField(before, "remark")?.let {
                    // An overlong remark throws and aborts the whole plan, including items already
                    // processed.
                    require(draft.remark.length <= it.maxCharacters) {
                        "备注不能超过${it.maxCharacters}字"
                    }
                    it.value = draft.remark
                    it.editValue = draft.remark
                }
                entry.after = entry.after.copy(
                    manualFieldIds = entry.after.manualFieldIds + "remark"
                )
            }
            // Missing visibility keys count as "keep".
            val latitudeVisibilityMode = draft.visibility["latitude"] ?: "keep"
            val longitudeVisibilityMode = draft.visibility["longitude"] ?: "keep"
            // Differing latitude/longitude visibility requires the coordinate to be split into two fields.
            if (latitudeVisibilityMode != longitudeVisibilityMode &&
                (latitudeVisibilityMode != "keep" || longitudeVisibilityMode != "keep") &&
                before?.latitudeLongitude != null &&
                CoordinateFormatter.parseCoordinates(effectiveValue(before.latitudeLongitude)) != null
            ) {
                // Switches to split coordinate display before visibility is applied, so the loop
                // below can target the separate latitude and longitude items.
                before.coordinateDisplayMode = "independent"
                WatermarkBuiltInOptionPolicy.enrich(before)
            }
            // A coordinate half whose combined text cannot be parsed is skipped with a note, but
            // only when the two halves' modes differ.
            draft.visibility.filterValues { it != "keep" }.forEach { (field, mode) ->
                if (field in setOf("latitude", "longitude") &&
                    latitudeVisibilityMode != longitudeVisibilityMode &&
                    CoordinateFormatter.parseCoordinates(effectiveValue(before?.latitudeLongitude)) == null
                ) {
                    entry.notes += "原文无法拆分，保留合并展示"
                    return@forEach
                }
                // In independent mode latitude and longitude map to their split items; every other
                // case uses findField.
                val visibilityField = when {
                    before?.coordinateDisplayMode == "independent" && field == "latitude" ->
                        before.latitudeField

                    before?.coordinateDisplayMode == "independent" && field == "longitude" ->
                        before.longitudeField

                    else -> findField(before, field)
                }
                if (visibilityField == null) {
                    entry.notes += "${FIELD_LABELS[field]}：模板无字段"
                } else if (mode == "hide" && !visibilityField.canOff) {
                    entry.notes += "${FIELD_LABELS[field]}：必选字段不可隐藏"
                } else {
                    visibilityField.isShow = mode == "show"
                    // Location visibility is mirrored into originalAddressState so the stored
                    // address state matches what is shown.
                    if (field == "location") {
                        entry.after = entry.after.copy(
                            originalAddressState = entry.after.originalAddressState.copy(
                                showLocation = visibilityField.isShow
                            )
                        )
                    }
                }
            }
            // Only changed entries are reset to PENDING with their previous export error and
            // output path cleared.
            if (entry.hasChanges()) {
                entry.after = entry.after.copy(
                    exportStatus = BatchExportStatus.PENDING,
                    exportError = null,
                    outputPath = null
                )
            }
            entry
        }
        // Fails when none of the selected ids still match an item.
        require(entries.isNotEmpty()) { "所选照片已移除，请重新选择应用范围" }
        // The saved draft keeps only the ids that resolved, deduplicated and in their original
        // order, plus a new LinkedHashMap holding the same visibility entries.
        val savedDraft = draft.copy(
            selectedIds = entries.map { it.before.id },
            visibility = LinkedHashMap(draft.visibility)
        )
        return BatchEditPlan(generation, savedDraft, entries)
    }
}
