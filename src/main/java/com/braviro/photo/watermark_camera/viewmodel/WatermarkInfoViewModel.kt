/*
 * Keeps the watermark template currently on screen in currentInfoData and rebuilds it from MMKV:
 * it reads the selected key, enriches and orders the items, loads the per-key text, scale,
 * coordinate and brand settings, then publishes it. The setters change that same object in place,
 * write to MMKV keys built from the watermark key when shouldPersist allows, and publish it again.
 * isLocationEnabled and isEditMode together decide whether anything is persisted. In edit mode,
 * edited keys and location-type edit values are kept in companion state shared by every instance;
 * applyWatermark and restoreAutoValues later use and remove them. loadWatermark reads a saved
 * photo's archived watermark JSON on the IO dispatcher and posts the result.
 */
package com.braviro.photo.watermark_camera.viewmodel

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.braviro.photo.watermark_camera.activity.MainActivity
import com.braviro.photo.watermark_camera.model.PhotoWatermark
import com.braviro.photo.watermark_camera.model.WatermarkDataFactory
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.WatermarkSettingStatus
import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkValueMapper
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.CustomWatermarkItem
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkType
import com.braviro.photo.watermark_camera.room.AppDatabase
import com.braviro.photo.watermark_camera.utils.BrandImageAlignment
import com.braviro.photo.watermark_camera.utils.BrandImageStyle
import com.braviro.photo.watermark_camera.utils.BrandPlacement
import com.braviro.photo.watermark_camera.utils.BrandStyleStore
import com.braviro.photo.watermark_camera.utils.BuiltInOrderStore
import com.braviro.photo.watermark_camera.utils.CustomWatermarkManager
import com.braviro.photo.watermark_camera.utils.JsonCodec
import com.braviro.photo.watermark_camera.utils.LocationTextFormatter
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.PhotoWatermarkArchive
import com.braviro.photo.watermark_camera.utils.ScaleCalculator
import com.braviro.photo.watermark_camera.utils.WatermarkAlphaCalculator
import com.braviro.photo.watermark_camera.utils.WatermarkBuiltInOptionPolicy
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils
import com.braviro.photo.watermark_camera.utils.WatermarkScaleUtils
import com.braviro.photo.watermark_camera.utils.WatermarkStyleUtils
import com.braviro.photo.watermark_camera.utils.WatermarkTextColorScheme
import com.braviro.photo.watermark_camera.utils.WatermarkTextColors
import com.braviro.photo.watermark_camera.utils.WatermarkTextRole
import com.braviro.photo.watermark_camera.utils.WatermarkTextStyle
import com.braviro.photo.watermark_camera.utils.ZoomConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class WatermarkInfoViewModel : ViewModel() {

    var isBatchMode: Boolean = false
    /**
     * Carries no data and is only a signal, set by applyCameraParameters after it changes items in
     * place; currentInfoData is not set again at that point.
     */
    val batchValues = MutableLiveData<Unit>()

    /** When true, settings are kept in memory unless [isEditMode] is on. */
    var isLocationEnabled: Boolean = false

    /** When true, changes are persisted and the edited watermark keys are tracked. */
    var isEditMode: Boolean = false

    /** Last location item edited while [isLocationEnabled] is on. */
    var locationItem: WatermarkItemInfo? = null
        /**
         * Only recordEditedItem assigns it, and only for Location-type items while
         * isLocationEnabled is on.
         */
        private set

    /**
     * Holds a single key: setPendingKey overwrites it, clearPendingKey clears it only when the key
     * matches, and resetPendingKey clears it unconditionally.
     */
    private var pendingKey: String? = null

    /**
     * Most setters change the object held here and then set it again through publishInfo, so
     * observers are notified even though the reference does not change.
     */
    val currentInfoData = MutableLiveData<BaseWatermarkInfo?>()
    /** The current watermark's key and its formatted azimuth reading. */
    val alphaData = MutableLiveData<Pair<String, String>>()
    /** Background alpha while it is being dragged, before it is saved. */
    val colorRoleData = MutableLiveData<Int>()
    /**
     * Set by setWatermarkScale for every key except cameraParameterStrip, which republishes the
     * whole info instead.
     */
    val scaleData = MutableLiveData<Float>()
    /**
     * Posted from the background coroutine in loadWatermark; it is null when no archive is found
     * or its JSON cannot be read.
     */
    val watermarkResult = MutableLiveData<PhotoWatermark?>()
    val settingStatusData = MutableLiveData<WatermarkSettingStatus>()

    /**
     * Read only by autoFetchWatermark, where it gates saving the built-in order.
     */
    var autoFetch = true
        private set

    /**
     * Net count of Open minus Closed notifications. The panel counts as open while it is above
     * zero, so two Opens need two Closes. It is not clamped.
     */
    private var openSettingCount = 0

    /**
     * Returns null for a null item; the current watermark key may itself be null and is passed
     * through unchanged.
     */
    fun mmkvHistoryKeyFor(item: WatermarkItemInfo?): String? =
        item?.getMmkvHistoryListKey(currentInfoData.value?.key)

    fun mmkvValueKeyFor(item: WatermarkItemInfo?): String? =
        item?.getMmkvValueKey(currentInfoData.value?.key)

    /**
     * The containsKey check separates a missing entry from a stored 0, because decodeInt alone
     * returns 0 for both.
     */
    private fun readMmkvInt(key: String): Int? {
        val mv = MmkvStore.mmkv
        return if (mv.containsKey(key)) mv.decodeInt(key) else null
    }

    fun isPendingKey(key: String): Boolean = pendingKey == key

    /**
     * True only when the current watermark is the sceneTakePhoto template and its takePhoto item
     * is shown; a null info or null item gives false.
     */
    fun isTakePhotoShown(): Boolean {
        if (WatermarkKeyConfig.sceneTakePhoto != currentInfoData.value?.key) return false
        return currentInfoData.value?.takePhoto?.isShow == true
    }

    fun setPendingKey(key: String) {
        pendingKey = key
    }

    fun clearPendingKey(key: String) {
        if (key == pendingKey) {
            pendingKey = null
        }
    }

    fun getPendingKeyOrDefault(defaultKey: String?): String? =
        pendingKey ?: defaultKey

    fun isSettingOpen(): Boolean = openSettingCount > 0

    /** The settings panel state the editor preview is fitted to. */
    fun editorPanelState(): WatermarkSettingStatus =
        if (isSettingOpen()) WatermarkSettingStatus.Open else WatermarkSettingStatus.Closed

    /**
     * Reloads the selected watermark from MMKV and applies [editValues] to its items.
     */
    fun reloadWatermark(editValues: Map<String, Pair<String, String>>) {
        // The selected key is stored under "waterMark" and falls back to timeLocation. Edit values
        // are applied after dealData, so a non-empty edit value is the last thing written to an
        // item's value.
        val key = MmkvStore.mmkv.decodeString("waterMark", WatermarkKeyConfig.timeLocation)
        // getWatermarkInfo may return null. Every later step is null-guarded, and a null info is
        // still published.
        val info = WatermarkKeyConfig.getWatermarkInfo(key)
        info?.initData()
        info?.let(WatermarkBuiltInOptionPolicy::enrich)
        info?.let(BuiltInOrderStore::loadBuiltInOrder)
        info?.initMaxLength()
        info?.let { it.setCheckBoxStatus(it.getWatermarkItemInfoList()) }
        info?.let { loadTextSettings(it) }
        info?.let { loadScaleSettings(it) }
        info?.let { loadCoordinateSettings(it) }
        info?.let { WatermarkDataFactory.dealData(it) }
        applyEditValues(info, editValues)
        // Stored custom items are added only in location mode; otherwise the list keeps whatever
        // dealData produced.
        if (isLocationEnabled && info != null) {
            mergeCustomItems(info)
        }
        publishInfo(info)
    }

    fun resetWatermark() {
        // Because the map is empty, no edit values reach the reloaded items.
        reloadWatermark(emptyMap())
    }

    fun setBrandImagePath(path: String) {
        val key = currentInfoData.value?.key ?: return
        // Outside edit mode this continues only when location mode is off. That branch removes the
        // per-key path, does not store the new one, and records only whether the given path is
        // empty.
        if (!shouldPersist()) return
        val mmkv = MmkvStore.mmkv
        if (isEditMode) {
            mmkv.encode("photo_template_brand_image_$key", path)
        } else {
            mmkv.removeValueForKey("photo_template_brand_image_$key")
            mmkv.encode("brandImageExplicitlyCleared", path.isEmpty())
        }
    }

    /** Replaces the custom items with the ones stored for this watermark. */
    fun mergeCustomItems(info: BaseWatermarkInfo) {
        // Checkbox status and dealData run again before filtering. Custom entries already in the
        // list are dropped and the stored ones are appended after the built-ins, so calling this
        // twice does not duplicate them.
        info.setCheckBoxStatus(info.getWatermarkItemInfoList())
        WatermarkDataFactory.dealData(info, true)
        val builtIn = info.safeItemList().filterNot { it.isCustom }
        val customItems = CustomWatermarkManager.getItems(info.key).map { custom ->
            WatermarkItemInfo(
                name = custom.title,
                value = custom.content,
                isShow = custom.isShow,
                autoGet = false,
                canOff = true,
                canEdit = true,
                watermarkType = WatermarkType.Custom,
            ).apply {
                isCustom = true
                customId = custom.id
                customPlacement = custom.placement
                customBeforeOptionId = custom.beforeOptionId
            }
        }
        info.list = (builtIn + customItems).toTypedArray()
        // sanitizeItemList runs on the newly assigned array, after built-ins and custom items are
        // combined.
        info.sanitizeItemList()
    }

    fun autoFetchWatermark() {
        val info = currentInfoData.value ?: return
        // Because && short-circuits, shouldPersist and its edit-mode marking run only while
        // autoFetch is true; the info is republished either way.
        if (autoFetch && shouldPersist()) {
            info.let(BuiltInOrderStore::saveBuiltInOrder)
        }
        publishInfo(info)
    }

    fun applyOptionValue(optionId: String, value: Int): Boolean {
        val info = currentInfoData.value ?: return false
        // Returns false without publishing when there is no current watermark or moveOption
        // refuses the move.
        if (!WatermarkOrderUtils.moveOption(info, optionId, value)) return false
        publishInfo(info)
        return true
    }

    fun setBuiltInOptionOrder(order: List<String>?) {
        val info = currentInfoData.value ?: return
        // toMutableList makes a new list, so the caller's list is not shared; a null order is
        // stored as null before applyOrder runs.
        info.builtInOptionOrder = order?.toMutableList()
        WatermarkOrderUtils.applyOrder(info)
        publishInfo(info)
    }

    fun onSettingStatusChanged(status: WatermarkSettingStatus) {
        if (status == WatermarkSettingStatus.Open) {
            // The counter changes at once, while postValue delivers the status later on the main
            // thread. Statuses other than Open and Closed are ignored.
            openSettingCount++
            settingStatusData.postValue(status)
            return
        }
        if (status == WatermarkSettingStatus.Closed) {
            openSettingCount--
            settingStatusData.postValue(status)
        }
    }

    fun applyWatermark(context: Context, key: String?, sp: Boolean = true) {
        // Only a MainActivity context stores the selection and uses the pending edit values; any
        // other context just builds and publishes the info.
        val editMMKV = context is MainActivity
        if (editMMKV) {
            MmkvStore.mmkv.encode("waterMark", key)
        }
        val watermarkInfo = WatermarkKeyConfig.getWatermarkInfo(key)
        // Passing sp = false skips initData. Unlike reloadWatermark, dealData and the custom merge
        // run here before the text, scale and coordinate settings are loaded.
        if (sp) watermarkInfo?.initData()
        watermarkInfo?.let(WatermarkBuiltInOptionPolicy::enrich)
        watermarkInfo?.let(BuiltInOrderStore::loadBuiltInOrder)
        watermarkInfo?.initMaxLength()
        watermarkInfo?.let { info -> WatermarkDataFactory.dealData(info, true) }
        if (isLocationEnabled && watermarkInfo != null) {
            mergeCustomItems(watermarkInfo)
        }
        watermarkInfo?.let { loadTextSettings(it) }
        watermarkInfo?.let { loadScaleSettings(it) }
        watermarkInfo?.let { loadCoordinateSettings(it) }
        // For the key, its modified mark is cleared and the values saved by recordEditedItem are
        // applied once, then removed. For example, a pending ("A","") for option "loc" sets that
        // item's editValue and value to "A".
        if (editMMKV && key != null) {
            modifiedKeys.remove(key)
            applyEditValues(watermarkInfo, pendingStyles.remove(key) ?: emptyMap())
        }
        publishInfo(watermarkInfo)
    }

    /** Restores coordinate, color, alpha, QR, authenticity and brand settings from MMKV. */
    fun loadCoordinateSettings(info: BaseWatermarkInfo) {
        val coordinateKey = "watermark_coordinate_mode_${info.key}"
        val mmkv = MmkvStore.mmkv
        // The mode defaults to "merged", while the Configured flag reflects only whether the key
        // exists, not its value.
        info.coordinateDisplayMode = mmkv.decodeString(coordinateKey, "merged")
            ?: "merged"
        info.coordinateDisplayModeConfigured = mmkv.containsKey(coordinateKey)
        val colorKey = "watermarkMainColor_${info.key}"
        info.mainColor = if (mmkv.containsKey(colorKey)) mmkv.decodeInt(colorKey) else null
        val alphaKey = "watermarkBackgroundAlpha_${info.key}"
        // resolveIntensity receives whether an alpha was stored and the stored value, which
        // defaults to 50 when absent.
        info.backgroundAlpha = WatermarkAlphaCalculator.INSTANCE.resolveIntensity(
            mmkv.containsKey(alphaKey),
            mmkv.decodeInt(alphaKey, 50),
        )
        info.locationQrEnabled = mmkv.decodeBool("photoQrEnabled_${info.key}", false)
        // Authenticity defaults to on only for the sign template; every other key defaults to off.
        info.authenticityEnabled = mmkv.decodeBool(
            "watermarkAuthenticityEnabled_${info.key}",
            info.key == WatermarkKeyConfig.sign,
        )
        // The stored or fixed default text goes through formatLocation on load, just as
        // setAuthenticityText formats it before saving.
        info.authenticityText = LocationTextFormatter.instance.formatLocation(
            mmkv.decodeString(
                "watermarkAuthenticityText_${info.key}",
                "极速水印相机确保时间地点不可修改",
            ),
        )
        // The brand style is applied only when the template has a brand item.
        info.pinPaiTu?.let { BrandStyleStore.applyStyle(it, info.key) }
    }

    fun loadTextSettings(info: BaseWatermarkInfo) {
        val mmkv = MmkvStore.mmkv
        info.textStyles = readTextStyles(info.key)
        // textColor defaults to 0 when nothing is stored. The scheme is then resolved from whether
        // a scheme is stored, its string and that color, and is kept as its storage value.
        info.textColor = mmkv.decodeInt("watermarkTextColor_${info.key}", 0)
        val schemeKey = "watermarkTextColorScheme_${info.key}"
        info.textColorScheme = WatermarkTextColors.resolveScheme(
            mmkv.containsKey(schemeKey),
            mmkv.decodeString(schemeKey, null),
            info.textColor,
        ).storageValue
        // Role colors come through readMmkvInt, so an absent entry stays null instead of becoming
        // 0.
        info.textColorEmphasis = readMmkvInt("watermarkTextColorEmphasis_${info.key}")
        info.textColorPrimary = readMmkvInt("watermarkTextColorPrimary_${info.key}")
        info.textColorSecondary = readMmkvInt("watermarkTextColorSecondary_${info.key}")
    }

    fun loadScaleSettings(info: BaseWatermarkInfo) {
        val scaleKey = "watermarkScale_${info.key}"
        // The stored scale is loaded as is and defaults to 1.0, while the width ratio is clamped
        // on load.
        info.watermarkScale = MmkvStore.mmkv.decodeFloat(scaleKey, 1.0f)
        info.watermarkWidthRatio = WatermarkScaleUtils.clampScale(
            MmkvStore.mmkv.decodeFloat("watermark_width_${info.key}", 1.0f),
        )
    }

    fun readTextStyles(key: String?): MutableMap<String, WatermarkTextStyle> {
        // A null key produces the literal key suffix "null" through string templating.
        val json = MmkvStore.mmkv.decodeString("watermark_text_styles_$key", null)
        val type = object : TypeToken<Map<String, WatermarkTextStyle>>() {}.type
        // Missing JSON, a parse failure, or Gson returning null all give a new empty map, so
        // callers can always change the result.
        return json?.let {
            runCatching {
                Gson().fromJson<Map<String, WatermarkTextStyle>>(it, type)
            }.getOrNull()
        }?.toMutableMap() ?: mutableMapOf()
    }

    fun setTextStyle(fieldId: String, style: WatermarkTextStyle) {
        val info = currentInfoData.value ?: return
        // Creates and attaches a map on first use so later styles go into the same map.
        val styles = info.textStyles ?: mutableMapOf<String, WatermarkTextStyle>().also {
            info.textStyles = it
        }
        // before is captured before the map is changed; the edit-mode merge below compares against
        // it.
        val before = styles[fieldId] ?: WatermarkTextStyle()
        // An empty style removes the field instead of storing an empty entry.
        if (style.isEmpty) styles.remove(fieldId) else styles[fieldId] = style
        if (shouldPersist()) {
            val stored = readTextStyles(info.key)
            val storedBefore = stored[fieldId] ?: WatermarkTextStyle()
            // In edit mode only the attributes this call changed are written; the others keep
            // their stored values. For example, before size 14/bold, style 16/bold and stored
            // 12/normal merge to 16/normal.
            val merged = if (isEditMode) {
                WatermarkTextStyle(
                    size = if (before.size == style.size) storedBefore.size else style.size,
                    weight = if (before.weight == style.weight) storedBefore.weight else style.weight,
                    outline = if (before.outline == style.outline) storedBefore.outline else style.outline,
                    color = if (before.color == style.color) storedBefore.color else style.color,
                )
            } else {
                style
            }
            if (merged.isEmpty) stored.remove(fieldId) else stored[fieldId] = merged
            MmkvStore.mmkv.encode("watermark_text_styles_${info.key}", JsonCodec.toJson(stored))
        }
        publishInfo(info)
    }

    fun removeTextStyle(fieldId: String) {
        val info = currentInfoData.value ?: return
        // The same reset is applied to the in-memory map and to a freshly read stored copy, and
        // the stored copy is then written back.
        info.textStyles?.let { WatermarkStyleUtils.resetStyles(it, fieldId) }
        if (shouldPersist()) {
            val stored = readTextStyles(info.key)
            WatermarkStyleUtils.resetStyles(stored, fieldId)
            MmkvStore.mmkv.encode("watermark_text_styles_${info.key}", JsonCodec.toJson(stored))
        }
        publishInfo(info)
    }

    fun clearTextStyles() {
        val info = currentInfoData.value ?: return
        info.textStyles?.clear()
        if (shouldPersist()) {
            MmkvStore.mmkv.removeValueForKey("watermark_text_styles_${info.key}")
        }
        // This also publishes the info, which is why no publishInfo call appears here.
        setTextColorScheme(WatermarkTextColorScheme.TEMPLATE)
    }

    fun setTextColorForRole(role: WatermarkTextRole, color: Int?) {
        val info = currentInfoData.value ?: return
        info.setTextColorForRole(role, color)
        if (shouldPersist()) {
            saveTextRoleColor(info, role, color)
        }
        publishInfo(info)
    }

    fun saveTextRoleColor(info: BaseWatermarkInfo, role: WatermarkTextRole, color: Int?) {
        // The chosen string is the key prefix; the watermark key is appended to it.
        val suffix = when (role) {
            WatermarkTextRole.EMPHASIS -> "watermarkTextColorEmphasis_"
            WatermarkTextRole.PRIMARY -> "watermarkTextColorPrimary_"
            WatermarkTextRole.SECONDARY -> "watermarkTextColorSecondary_"
        }
        val key = suffix + info.key
        // A null color removes the entry, so loadTextSettings later reads null rather than a
        // stored value.
        if (color == null) {
            MmkvStore.mmkv.removeValueForKey(key)
        } else {
            MmkvStore.mmkv.encode(key, color)
        }
    }

    fun setTextColorScheme(scheme: WatermarkTextColorScheme) {
        // LEGACY is rejected before any change, so the in-memory and stored scheme stay as they
        // were.
        if (scheme == WatermarkTextColorScheme.LEGACY) return
        val info = currentInfoData.value ?: return
        info.textColorScheme = scheme.storageValue
        info.textColor = WatermarkTextColors.defaultColor(scheme)
        // This condition has the same value as shouldPersist but is computed directly, so it does
        // not mark the key as modified.
        clearTextRoleColors(info, clearStored = !isLocationEnabled || isEditMode)
        if (shouldPersist()) {
            with(MmkvStore.mmkv) {
                encode("watermarkTextColorScheme_${info.key}", info.textColorScheme)
                encode("watermarkTextColor_${info.key}", info.textColor)
            }
        }
        publishInfo(info)
    }

    fun clearTextRoleColors(info: BaseWatermarkInfo, clearStored: Boolean) {
        info.clearCustomTextRoleColors()
        if (!clearStored) return
        val mmkv = MmkvStore.mmkv
        listOf(
            "watermarkTextColorEmphasis_",
            "watermarkTextColorPrimary_",
            "watermarkTextColorSecondary_",
        ).forEach { prefix ->
            mmkv.removeValueForKey(prefix + info.key)
        }
    }

    fun setWatermarkScale(scale: Float) {
        val info = currentInfoData.value ?: return
        // The clamped scale is kept in memory only; setWatermarkScaleAndSave is the path that
        // writes it.
        val clampedScale = ScaleCalculator.instance.clampScale(scale)
        info.watermarkScale = clampedScale
        // cameraParameterStrip republishes the whole info; other keys only push the value on
        // scaleData, so currentInfoData observers are not notified.
        if (info.key == "cameraParameterStrip") {
            publishInfo(info)
        } else {
            scaleData.value = clampedScale
        }
    }

    /** Stores the scale without notifying observers. */
    fun setWatermarkScaleAndSave(scale: Float) {
        val info = currentInfoData.value ?: return
        val clampedScale = ScaleCalculator.instance.clampScale(scale)
        info.watermarkScale = clampedScale
        // The key matches the one loadScaleSettings reads, so a saved scale is restored the next
        // time the template loads.
        val k = "watermarkScale_${info.key}"
        if (shouldPersist()) {
            MmkvStore.mmkv.encode(k, clampedScale)
        }
    }

    fun setBackgroundAlpha(alpha: Int) {
        val info = currentInfoData.value ?: return
        // The clamped percent is what gets stored and published, under the key
        // loadCoordinateSettings reads.
        info.backgroundAlpha = WatermarkAlphaCalculator.INSTANCE.clampPercent(alpha)
        if (shouldPersist()) {
            val k = "watermarkBackgroundAlpha_${info.key}"
            MmkvStore.mmkv.encode(k, info.backgroundAlpha)
        }
        publishInfo(info)
    }

    fun setBackgroundAlphaValue(alpha: Int) {
        val info = currentInfoData.value ?: return
        info.backgroundAlpha = WatermarkAlphaCalculator.INSTANCE.clampPercent(alpha)
        // Preview only: neither persisted nor published through currentInfoData.
        colorRoleData.value = info.backgroundAlpha
    }

    fun setBrandImageStyle(
        scale: Float,
        alignment: BrandImageAlignment,
        rounded: Boolean,
        placement: BrandPlacement?,
    ) {
        val info = currentInfoData.value ?: return
        // Returns without changes when the template has no brand item.
        val brandItem = info.pinPaiTu ?: return
        // Snapshot taken before the fields change, so mergeEdits can tell which attributes this
        // call changed.
        val before = BrandImageStyle(
            brandItem.brandImageScale,
            BrandImageAlignment.fromStorageValue(brandItem.brandImageAlignment),
            brandItem.brandImageRounded,
            brandItem.brandPlacement,
        )
        brandItem.brandImageScale = ZoomConverter.clampScale(scale)
        brandItem.brandImageAlignment = alignment.storageValue
        brandItem.brandImageRounded = rounded
        // A null placement keeps the existing one, and after records that kept value.
        if (placement != null) {
            brandItem.brandPlacement = placement
        }
        val after = BrandImageStyle(brandItem.brandImageScale, alignment, rounded, brandItem.brandPlacement)
        if (shouldPersist()) {
            if (isEditMode) {
                BrandStyleStore.mergeEdits(info.key, before, after)
            } else {
                BrandStyleStore.saveStyle(after, info.key)
            }
        }
        publishInfo(info)
    }

    fun setCoordinateDisplayMode(mode: String) {
        val info = currentInfoData.value ?: return
        info.coordinateDisplayMode = mode
        // Marked configured even when nothing is persisted, so in-memory state differs from a
        // fresh load until it is saved.
        info.coordinateDisplayModeConfigured = true
        if (shouldPersist()) {
            MmkvStore.mmkv.encode("watermark_coordinate_mode_${info.key}", mode)
        }
        // enrich runs after the mode is set, so it works with the new mode.
        info.let(WatermarkBuiltInOptionPolicy::enrich)
        publishInfo(info)
    }

    fun setMainColor(color: Int?) {
        val info = currentInfoData.value ?: return
        info.mainColor = color
        if (shouldPersist()) {
            val k = "watermarkMainColor_${info.key}"
            // A null color removes the entry, so loadCoordinateSettings gives a null mainColor
            // again.
            if (color == null) MmkvStore.mmkv.removeValueForKey(k)
            else MmkvStore.mmkv.encode(k, color)
        }
        publishInfo(info)
    }

    fun setWatermarkWidthRatio(ratio: Float, isFinish: Boolean) {
        val info = currentInfoData.value ?: return
        // The clamped ratio is published in every case, even when it is not saved.
        info.watermarkWidthRatio = WatermarkScaleUtils.clampScale(ratio)
        // With isFinish false the ratio stays in memory only.
        if (isFinish && shouldPersist()) {
            MmkvStore.mmkv.encode(
                "watermark_width_${info.key}",
                info.watermarkWidthRatio,
            )
        }
        publishInfo(info)
    }

    fun setLocationQrEnabled(enabled: Boolean) {
        val info = currentInfoData.value ?: return
        // Stored under the key loadCoordinateSettings reads, which defaults to false.
        info.locationQrEnabled = enabled
        if (shouldPersist()) {
            MmkvStore.mmkv.encode("photoQrEnabled_${info.key}", enabled)
        }
        publishInfo(info)
    }

    fun setAuthenticityEnabled(enabled: Boolean) {
        val info = currentInfoData.value ?: return
        // The stored value replaces the default that loadCoordinateSettings derives from the sign
        // key.
        info.authenticityEnabled = enabled
        if (shouldPersist()) {
            MmkvStore.mmkv.encode("watermarkAuthenticityEnabled_${info.key}", enabled)
        }
        publishInfo(info)
    }

    fun setAuthenticityText(text: String) {
        val info = currentInfoData.value ?: return
        // The formatted text, not the raw input, is both kept and stored.
        info.authenticityText = LocationTextFormatter.instance.formatLocation(text)
        if (shouldPersist()) {
            MmkvStore.mmkv.encode("watermarkAuthenticityText_${info.key}", info.authenticityText)
        }
        publishInfo(info)
    }

    /** Whether changes go to MMKV; in edit mode the current key is also marked as modified. */
    fun shouldPersist(): Boolean {
        // The marking is a side effect of every call, so each persisting setter in edit mode makes
        // restoreAutoValues reload that key. Result: location off gives true; location on gives
        // isEditMode.
        if (isEditMode) {
            currentInfoData.value?.key?.let(modifiedKeys::add)
        }
        return !isLocationEnabled || isEditMode
    }

    /**
     * Applies camera parameter values to the current camera-parameter watermark.
     */
    fun applyCameraParameters(info: BaseWatermarkInfo, values: Map<String, String>) {
        // Identity check: this acts only on the exact object currently published, and only for
        // cameraParameterStrip.
        if (info !== currentInfoData.value || info.key != "cameraParameterStrip") return
        BatchWatermarkValueMapper.applyCameraParameters(info, values)
        batchValues.value = Unit
    }

    /**
     * Loads the archived watermark metadata of a photo by path or content Uri and posts it.
     */
    fun loadWatermark(
        context: Context,
        imagePath: String?,
        contentUri: String? = null,
        callBack: ((watermarkKey: String?) -> Unit)? = null,
    ) {
        // Runs on the IO dispatcher, so the callback is invoked on that thread and results are
        // posted with postValue. The callback always runs before the post.
        viewModelScope.launch(Dispatchers.IO) {
            val watermarkJson = archivedWatermarkJson(context, imagePath, contentUri)

            if (TextUtils.isEmpty(watermarkJson)) {
                callBack?.invoke(null)
                watermarkResult.postValue(null)
            } else {
                val watermark: PhotoWatermark = try {
                    PhotoWatermark().apply {
                        // This is non-null because the empty check passed. Required fields use
                        // get*, so a missing one throws JSONException and the result becomes null.
                        val json = JSONObject(requireNotNull(watermarkJson))
                        width = json.getInt("width")
                        height = json.getInt("height")
                        horizontalWidth = json.getInt("horizontalWidth")
                        workTimeStatusText = json.optString("workTimeStatusText")
                        horizontalHeight = json.getInt("horizontalHeight")
                        watermarkViewWidth = json.getInt("watermarkViewWidth")
                        watermarkViewHeight = json.getInt("watermarkViewHeight")
                        xOffset = json.getInt("xOffset")
                        yOffset = json.getInt("yOffset")
                        originPhotoPath = json.getString("originPhotoPath")
                        isHorizontal = json.getBoolean("isHorizontal")
                        // A missing rotation defaults to 0; missing optional strings become empty.
                        watermarkCanvasToMediaDegrees = json.optInt("watermarkCanvasToMediaDegrees", 0)
                        watermarkKey = json.optString("watermarkKey")
                        scale = json.optBoolean("isScale")
                        val watermarkInfoJson = json.optJSONObject("watermarkInfo")?.toString()
                        if (!TextUtils.isEmpty(watermarkInfoJson)) {
                            // The info is rebuilt from the nested watermarkInfo object only when
                            // that object is present.
                            watermarkInfo =
                                WatermarkKeyConfig.getWatermarkInfo(watermarkKey, watermarkInfoJson!!)
                        }
                        watermarkInfo?.let { info ->
                            info.setWatermarkItemInfoList()?.also { items ->
                                info.list = items
                                info.sanitizeItemList()
                                WatermarkBuiltInOptionPolicy.enrich(info)
                            }
                        }
                        val customArr = json.optJSONArray("customWatermarks")
                        if (customArr != null && customArr.length() > 0) {
                            val customItems = mutableListOf<CustomWatermarkItem>()
                            for (i in 0 until customArr.length()) {
                                val obj = customArr.getJSONObject(i)
                                customItems.add(
                                    CustomWatermarkItem(
                                        id = obj.optString("id"),
                                        title = obj.optString("title"),
                                        content = obj.optString("content"),
                                        isShow = obj.optBoolean("isShow", true),
                                        placement = obj.optString("placement").ifEmpty { null },
                                        beforeOptionId = obj.optString("beforeOptionId").ifEmpty { null },
                                    )
                                )
                            }
                            customWatermarks = customItems
                            watermarkInfo?.apply {
                                sanitizeItemList()
                                val items = safeItemList().toMutableList()
                                // Archived custom items are appended after the restored items,
                                // using the same fields mergeCustomItems sets.
                                customItems.forEach { ci ->
                                    val item = WatermarkItemInfo(
                                        name = ci.title,
                                        value = ci.content,
                                        isShow = ci.isShow,
                                        autoGet = false,
                                        canOff = true,
                                        canEdit = true,
                                        autoUpdate = false,
                                        watermarkType = WatermarkType.Custom,
                                    ).apply {
                                        isCustom = true
                                        customId = ci.id
                                        customPlacement = ci.placement
                                        customBeforeOptionId = ci.beforeOptionId
                                    }
                                    items.add(item)
                                }
                                list = items.toTypedArray()
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // Unreadable archive JSON is treated as having no archive.
                    callBack?.invoke(null)
                    watermarkResult.postValue(null)
                    return@launch
                }
                callBack?.invoke(watermark.watermarkKey)
                watermarkResult.postValue(watermark)
            }
        }
    }

    companion object {
        /**
         * Companion state, so it is shared by every instance in the process. It is filled by
         * shouldPersist and recordEditedItem and emptied per key by applyWatermark and
         * restoreAutoValues.
         */
        private val modifiedKeys = mutableSetOf<String>()
        /**
         * Per watermark key, a map from optionId to (editValue, editValue2) for location-type
         * items edited in edit mode.
         */
        private val pendingStyles = mutableMapOf<String, MutableMap<String, Pair<String, String>>>()
    }

    fun applyEditValues(info: BaseWatermarkInfo?, editValues: Map<String, Pair<String, String>>) {
        // Items are matched by optionId. Both edit values are always assigned, but value and
        // value2 change only when the new text is non-empty. For example, ("", "N 30") leaves
        // value unchanged and sets value2 to "N 30".
        info?.safeItemList()?.forEach { item ->
            editValues[item.optionId]?.let { (v1, v2) ->
                item.editValue = v1
                item.editValue2 = v2
                if (v1.isNotEmpty()) item.value = v1
                if (v2.isNotEmpty()) item.value2 = v2
            }
        }
    }

    fun publishInfo(info: BaseWatermarkInfo?) {
        if (!isLocationEnabled) {
            // Local name overrides apply only outside location mode, and they are applied before
            // observers see the info.
            info?.applyLocalNameOverrides()
        }
        // setValue must run on the main thread and notifies observers even when the same object is
        // set again.
        currentInfoData.value = info
    }

    fun recordEditedItem(item: WatermarkItemInfo) {
        // locationItem is tracked whether or not edit mode is on.
        if (isLocationEnabled && item.watermarkType == WatermarkType.Location) {
            locationItem = item
        }
        if (!isEditMode || item.optionId.isBlank()) return
        if (item.watermarkType !in setOf(
                WatermarkType.Location,
                WatermarkType.Weather,
                WatermarkType.Altitude,
                WatermarkType.LatitudeLongitude,
            )
        ) return
        val key = currentInfoData.value?.key ?: return
        modifiedKeys.add(key)
        // A later edit of the same option replaces the earlier pair.
        pendingStyles.getOrPut(key) { mutableMapOf() }[item.optionId] =
            item.editValue to item.editValue2
    }

    fun restoreAutoValues() {
        val mmkvKey = MmkvStore.mmkv.decodeString("waterMark", WatermarkKeyConfig.timeLocation)
        // remove returns false when the key was never marked, so nothing reloads; otherwise the
        // mark is used up here.
        if (!modifiedKeys.remove(mmkvKey)) return
        val current = currentInfoData.value?.takeIf { it.key == mmkvKey }
        // Values are collected from the current info only when it is the selected template, and
        // only from autoGet items that have a non-empty edit value.
        val orig = current?.safeItemList().orEmpty().filter { item ->
            item.autoGet && (item.editValue.isNotEmpty() || item.editValue2.isNotEmpty())
        }.associate { it.optionId to (it.editValue to it.editValue2) }
        val merged = orig.toMutableMap()
        // Pending entries are added last, so they win over values collected from the current items
        // for the same optionId.
        pendingStyles.remove(mmkvKey)?.let { merged.putAll(it) }
        reloadWatermark(merged)
    }

    fun resetPendingKey(context: Context) {
        pendingKey = null
        // The context is passed on, so a MainActivity context also stores noWatermark as the
        // selection.
        applyWatermark(context, WatermarkKeyConfig.noWatermark)
    }

    suspend fun archivedWatermarkJson(
        context: Context,
        imagePath: String?,
        contentUri: String?,
    ): String? {
        // The archive lookup comes first; the database fallback runs only for a non-empty,
        // non-content path to a file that exists.
        PhotoWatermarkArchive.find(context, imagePath, contentUri)?.let { return it.json }
        val fileName = imagePath?.takeIf { it.isNotEmpty() && !it.startsWith("content://") }
            ?.let { if (File(it).exists()) PhotoWatermarkArchive.displayName(context, it) else null }
            ?: return null
        val dao = AppDatabase.getInstance(context).watermarkDao()
        // Rows are matched by file name among non-content paths; singleOrNull gives null when no
        // row or more than one row matches.
        val fallback = dao.getAll()
            .filter { !it.photoPath.startsWith("content://") && File(it.photoPath).name == fileName }
            .singleOrNull()
        return fallback?.json
    }

    suspend fun archivedWatermarkKey(
        context: Context,
        imagePath: String?,
        contentUri: String?,
    ): String? = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher; a missing archive, a blank key or unreadable JSON all give
        // null.
        val json = archivedWatermarkJson(context, imagePath, contentUri) ?: return@withContext null
        try {
            val watermarkKey = JSONObject(json).optString("watermarkKey")
            if (watermarkKey.isNotBlank()) return@withContext watermarkKey
        } catch (e: JSONException) {
            // Unreadable archive JSON is treated as having no key.
        }
        null
    }
}
