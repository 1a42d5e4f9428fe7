/*
 * Builds an industry watermark's item list from the catalog template chosen by templateKey, then
 * binds the base-class slots such as title, dateTime and location to those items by optionId.
 * initData fills values from MMKV and may migrate or seed stored values, while initThumbnailData
 * uses only template defaults and writes nothing. restoreSnapshotFields repairs a restored list:
 * it drops retired fields, rebuilds an empty list, and, for templates whose code is above 16, adds
 * any missing common field the template lists. Each path that replaces list ends with
 * attachBuiltIns, so the slots point at items in the current list.
 */
package com.braviro.photo.watermark_camera.model.watermark

import com.braviro.photo.watermark_camera.utils.MmkvStore
import java.time.LocalDate

class IndustryWatermark(
    var templateKey: String = "engineeringAcceptance",
) : BaseWatermarkInfo() {
    /**
     * Follows templateKey, so reassigning it changes both the key and the MMKV prefix that
     * newField uses.
     */
    override val key: String get() = templateKey

    /**
     * Read back only for the cameraParameterStrip template; null means the strip was not measured.
     */
    var measuredStripAspect: Float? = null

    /**
     * Resolved on each access; requireNotNull throws when the catalog has no template for
     * templateKey.
     */
    val definition: IndustryTemplateCatalog.Template
        get() = requireNotNull(IndustryTemplateCatalog.find(templateKey))

    private fun List<WatermarkItemInfo>.findBuiltIn(optionId: String): WatermarkItemInfo? {
        return firstOrNull {
            it.optionId == optionId
        }
    }

    private fun buildFields(loadLocalDefaults: Boolean) {
        list = definition.fields.map { field ->
            newField(field, loadLocalDefaults)
        }.toTypedArray()
    }

    private fun newField(field: IndustryTemplateCatalog.Field, loadLocalDefaults: Boolean): WatermarkItemInfo {
        // The listed ids start from the item WatermarkConfig.INSTANCE supplies for that id; any
        // other id gets a plain item with autoGet off.
        val item = when (field.id) {
            "dateTime" -> WatermarkConfig.INSTANCE.dateTime
            "location" -> WatermarkConfig.INSTANCE.location
            "latitudeLongitude" -> WatermarkConfig.INSTANCE.latitudeLongitude
            "altitude" -> WatermarkConfig.INSTANCE.altitude
            "azimuth" -> WatermarkConfig.INSTANCE.azimuth
            "weather" -> WatermarkConfig.INSTANCE.weather
            "workTime" -> WatermarkConfig.INSTANCE.workTime
            "pinPaiTu" -> WatermarkConfig.INSTANCE.pinPaiTu
            else -> WatermarkItemInfo(autoGet = false)
        }
        if (item.watermarkType == WatermarkType.Text) {
            item.name = field.label
        }
        item.originalName = item.name
        item.optionId = field.id
        // Setting storageId to the field id changes stableName, and with it all five keys. Each
        // stored string moves to its new key unless that key already holds a value. For example,
        // in template T, T_N_value becomes T_location_value for the location field. A non-numeric
        // code makes toInt throw.
        if (loadLocalDefaults && definition.code.toInt() > 16 && field.id in commonFieldIds) {
            // Keys before switching to the stable storage id; values are copied to the new keys
            val currentKeys = preferenceKeys(item, this)
            item.storageId = field.id
            val mmkv = MmkvStore.mmkv
            preferenceKeys(item, this).zip(currentKeys).forEach { (target, source) ->
                if (target != source && mmkv.containsKey(source) && !mmkv.containsKey(target)) {
                    mmkv.decodeString(source)?.let { mmkv.encode(target, it) }
                }
            }
        } else {
            item.storageId = field.id
        }
        item.maxCharacters = field.maxCharacters
        item.inputOptions = field.options
        item.isShow = field.visible
        // Seeds today's date as yyyy-MM-dd only when nothing is stored. This runs before the text
        // read below, so a first load shows today.
        if (loadLocalDefaults && field.id == "birthDate") {
            val mmkv = MmkvStore.mmkv
            val valueKey = item.getMmkvValueKey(templateKey)
            if (!mmkv.containsKey(valueKey)) {
                mmkv.encode(valueKey, LocalDate.now().toString())
            }
        }
        // Thumbnails take the template default and clear the other values. Live loads read text
        // values from MMKV, falling back to the default, and keep non-text values as supplied.
        if (!loadLocalDefaults) {
            item.value = field.defaultValue
            item.value2 = ""
            item.editValue = ""
            item.editValue2 = ""
        } else if (item.watermarkType == WatermarkType.Text) {
            item.value = MmkvStore.mmkv.decodeString(
                item.getMmkvValueKey(templateKey),
                field.defaultValue
            ) ?: field.defaultValue
        }
        if (loadLocalDefaults && templateKey == "cameraParameterStrip" && field.id in cameraParameterIds) {
            item.editValue = item.value
        }
        return item
    }

    /**
     * newField zips two calls of this method pairwise, so both calls must list the keys in the
     * same order.
     */
    private fun preferenceKeys(item: WatermarkItemInfo, watermark: IndustryWatermark): List<String> {
        return listOf(
            item.getMmkvValueKey(watermark.templateKey),
            item.getMmkvCbKey(watermark.templateKey),
            item.getMmkvHistoryListKey(watermark.templateKey),
            item.getMmkvNameKey(watermark.templateKey),
            item.getMmkvDateTimeFormatKey(watermark.templateKey)
        )
    }

    /**
     * Each slot gets the first item with that optionId, or null when the list has none.
     */
    fun attachBuiltIns() {
        title = safeItemList().findBuiltIn("title")
        dateTime = safeItemList().findBuiltIn("dateTime")
        pinPaiTu = safeItemList().findBuiltIn("pinPaiTu")
        location = safeItemList().findBuiltIn("location")
        weather = safeItemList().findBuiltIn("weather")
        latitudeLongitude = safeItemList().findBuiltIn("latitudeLongitude")
        altitude = safeItemList().findBuiltIn("altitude")
        azimuth = safeItemList().findBuiltIn("azimuth")
        remark = safeItemList().findBuiltIn("remark")
        workTime = safeItemList().findBuiltIn("workTime")
        azimuth?.canEdit = WatermarkConfig.INSTANCE.azimuth.canEdit
    }

    override fun initData() {
        buildFields(loadLocalDefaults = true)
        attachBuiltIns()
    }

    /** 列表和模板示例只读字段快照，不能写入任何用户的 MMKV 输入值。 */
    fun initThumbnailData() {
        buildFields(loadLocalDefaults = false)
        attachBuiltIns()
    }

    override fun setWatermarkItemInfoList(): Array<WatermarkItemInfo> {
        return safeItemList().toTypedArray()
    }

    fun restoreSnapshotFields() {
        // Custom items that share the dutySubtitle id are kept.
        if (templateKey == "fireControlRoom") {
            list = safeItemList().filterNot {
                !it.isCustom && it.optionId == "dutySubtitle"
            }.toTypedArray()
        }
        if (templateKey == "attendancePunch" &&
            safeItemList().any { it.optionId == "map" }
        ) {
            list = safeItemList().filterNot { it.optionId == "map" }.toTypedArray()
        }
        // An empty list is rebuilt from template defaults. Each field that matches a non-null
        // built-in slot is replaced by that slot's object, which takes the rebuilt field's
        // optionId and storageId; workTime is not among these slots.
        if (safeItemList().isEmpty()) {
            val currentFieldsByOption = mapOf(
                "title" to title,
                "dateTime" to dateTime,
                "pinPaiTu" to pinPaiTu,
                "location" to location,
                "weather" to weather,
                "latitudeLongitude" to latitudeLongitude,
                "altitude" to altitude,
                "azimuth" to azimuth,
                "remark" to remark
            )
            buildFields(loadLocalDefaults = false)
            list = safeItemList().map { snapshotField ->
                val currentField = currentFieldsByOption[snapshotField.optionId]
                if (currentField == null) {
                    snapshotField
                } else {
                    currentField.optionId = snapshotField.optionId
                    currentField.storageId = snapshotField.storageId
                    currentField
                }
            }.toTypedArray()
        }
        // Each common field the template lists is ensured: a non-custom match is marked not
        // supplemental, and a missing one is appended hidden with template defaults.
        if (definition.code.toInt() > 16) {
            val items = safeItemList().toMutableList()
            definition.fields
                .filter { it.id in commonFieldIds }
                .forEach { field ->
                    val item = items.firstOrNull {
                        !it.isCustom && it.optionId == field.id
                    }
                    if (item != null) {
                        item.isSupplemental = false
                    } else {
                        items += newField(field, loadLocalDefaults = false).apply {
                            isShow = false
                        }
                    }
                }
            list = items.toTypedArray()
        }
        // Rebinding is needed because the list assignments above may have replaced the items.
        attachBuiltIns()
    }

    companion object {
        /**
         * Ids that get their field id as storage id in templates with code above 16, and that
         * restoreSnapshotFields re-adds when they are missing.
         */
        val commonFieldIds = setOf(
            "dateTime",
            "location",
            "latitudeLongitude",
            "altitude",
            "azimuth",
            "weather",
            "pinPaiTu"
        )

        /**
         * Ids whose editValue mirrors value when cameraParameterStrip loads with local defaults.
         */
        val cameraParameterIds = setOf(
            "cameraModel",
            "captureStamp",
            "aperture",
            "shutter",
            "sensitivity"
        )
    }
}
