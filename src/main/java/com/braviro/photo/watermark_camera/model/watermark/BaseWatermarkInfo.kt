/*
 * Abstract base for one watermark template, identified by `key`, holding its display settings
 * (coordinate mode, per-role text colours, scale, background alpha) and its text items as nullable
 * named slots plus the lateinit array `list`. State saved per item is read back from MMKV under
 * keys built from this template's `key`: visibility in setCheckBoxStatus, field names in
 * applyLocalNameOverrides and values in getLocalValue. Helpers reach the items through
 * safeItemList, which gives an empty list until `list` is assigned and drops null slots;
 * sanitizeItemList writes that filtered result back into `list`. initMaxLength lets
 * WatermarkBuiltInOptionPolicy enrich the template first, then gives every item the same
 * maxLength.
 */
package com.braviro.photo.watermark_camera.model.watermark

import android.text.TextUtils
import com.braviro.photo.watermark_camera.model.OpenWatermarkEditType
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.WatermarkBuiltInOptionPolicy
import com.braviro.photo.watermark_camera.utils.WatermarkTextColors
import com.braviro.photo.watermark_camera.utils.WatermarkTextRole
import com.braviro.photo.watermark_camera.utils.WatermarkTextStyle

abstract class BaseWatermarkInfo {
    abstract val key: String
    var coordinateDisplayMode: String = "merged"
    var coordinateDisplayModeConfigured: Boolean = false
    /**
     * The backing field is marked transient, so serializers that honour the JVM transient flag
     * skip this preview list.
     */
    @Transient
    var customWatermarkPreview: MutableList<CustomWatermarkItem>? = null
    var openWatermarkEdit = OpenWatermarkEditType.Default
    var textColor = 0
    var textColorPrimary: Int? = null
    var textColorSecondary: Int? = null
    var textColorEmphasis: Int? = null
    var locationQrEnabled: Boolean = false
    var textColorScheme: String = ""
    var mainColor: Int? = null
    var authenticityText: String = "\u6781\u901f\u6c34\u5370\u76f8\u673a\u786e\u4fdd\u65f6\u95f4\u5730\u70b9\u4e0d\u53ef\u4fee\u6539"
    /**
     * For the sign template the value lives in checkInNoticeEnabled and defaults to true until
     * set; for example, reading it before any write gives true, and after setting false it reads
     * false. Other templates use the plain backing field.
     */
    var authenticityEnabled: Boolean = false
        get() {
            if (key == WatermarkKeyConfig.sign) {
                return checkInNoticeEnabled ?: true
            }
            return field
        }
        set(value) {
            field = value
            if (key == WatermarkKeyConfig.sign) {
                checkInNoticeEnabled = value
            }
        }
    /**
     * Nullable so that "never set" (read as true) can be told apart from an explicit false.
     */
    private var checkInNoticeEnabled: Boolean? = null
    var watermarkWidthRatio: Float = 1f
    var watermarkScale: Float = 1f
    var backgroundAlpha: Int = 50
    var location: WatermarkItemInfo? = null
    var latitudeLongitude: WatermarkItemInfo? = null
    var altitude: WatermarkItemInfo? = null
    var azimuth: WatermarkItemInfo? = null
    var calendar: WatermarkItemInfo? = null
    var weather: WatermarkItemInfo? = null
    var latitudeField: WatermarkItemInfo? = null
    var longitudeField: WatermarkItemInfo? = null
    var pald: WatermarkItemInfo? = null
    var remark: WatermarkItemInfo? = null
    var title: WatermarkItemInfo? = null
    var dateTime: WatermarkItemInfo? = null
    var lxFs: WatermarkItemInfo? = null
    var lxRen: WatermarkItemInfo? = null
    var pinPaiTu: WatermarkItemInfo? = null
    var shopName: WatermarkItemInfo? = null
    var yuHuiRy: WatermarkItemInfo? = null
    var yuHuiRs: WatermarkItemInfo? = null
    var jsDw: WatermarkItemInfo? = null
    var jlFzr: WatermarkItemInfo? = null
    var jlDw: WatermarkItemInfo? = null
    var xcy: WatermarkItemInfo? = null
    var yeWuYuan: WatermarkItemInfo? = null
    var zhuChiRen: WatermarkItemInfo? = null
    var huiYiMc: WatermarkItemInfo? = null
    var huiYiContent: WatermarkItemInfo? = null
    var visit: WatermarkItemInfo? = null
    var visitObject: WatermarkItemInfo? = null
    var visitPerson: WatermarkItemInfo? = null
    var visitContent: WatermarkItemInfo? = null
    var xcPerson: WatermarkItemInfo? = null
    var xcArea: WatermarkItemInfo? = null
    var xcContent: WatermarkItemInfo? = null
    var xcResult: WatermarkItemInfo? = null
    var kcDw: WatermarkItemInfo? = null
    var smallTitle: WatermarkItemInfo? = null
    var bigTitle: WatermarkItemInfo? = null
    var takePhoto: WatermarkItemInfo? = null
    var takePhotoPerson: WatermarkItemInfo? = null
    var workTime: WatermarkItemInfo? = null
    var workArea: WatermarkItemInfo? = null
    var aqyh: WatermarkItemInfo? = null
    var workContent: WatermarkItemInfo? = null
    var sjdw: WatermarkItemInfo? = null
    var sgDw: WatermarkItemInfo? = null
    var sgFzr: WatermarkItemInfo? = null
    var sgArea: WatermarkItemInfo? = null
    var sgContent: WatermarkItemInfo? = null
    var ywjs: WatermarkItemInfo? = null
    var fuZeRen: WatermarkItemInfo? = null
    var wuYeCompany: WatermarkItemInfo? = null
    var name: WatermarkItemInfo? = null
    var projectName: WatermarkItemInfo? = null
    /**
     * Reading this before it is assigned throws, which is why most helpers below go through
     * safeItemList.
     */
    lateinit var list: Array<WatermarkItemInfo>
    var textStyles: MutableMap<String, WatermarkTextStyle>? = null
    var psr: WatermarkItemInfo? = null
    var psdw: WatermarkItemInfo? = null
    /** 内置项顺序 */
    var builtInOptionOrder: MutableList<String>? = null
    /**
     * Transient, so after deserialization it is null and the getter below creates a fresh flow
     * starting at false.
     */
    @Transient
    private var surfaceAvailability: kotlinx.coroutines.flow.MutableStateFlow<Boolean>? = null
    internal val renderedMainColorAvailable: kotlinx.coroutines.flow.MutableStateFlow<Boolean>
        get() = surfaceAvailability ?: kotlinx.coroutines.flow.MutableStateFlow(false).also {
            surfaceAvailability = it
        }
    abstract fun setWatermarkItemInfoList(): Array<WatermarkItemInfo>

    abstract fun initData()
    val isDigital: Boolean
        get() = key == WatermarkKeyConfig.digitalClock

    val isCalendar: Boolean
        get() = key == WatermarkKeyConfig.calendar

    /**
     * Only a non-empty stored string changes isShow; toBoolean gives true just for "true" in any
     * letter case, so any other text hides the item, while a missing or empty entry keeps the
     * current value.
     */
    fun setCheckBoxStatus(list: Array<WatermarkItemInfo>) {
        list.filterNotNull().forEach {
            val cb_status = it.getMmkvCbValue(key)
            if (!cb_status.isNullOrEmpty()) {
                it.isShow = cb_status.toBoolean()
            }
        }
    }

    /**
     * 按文本角色选取文本色。
     */
    fun textColorForRole(role: WatermarkTextRole): Int? =
        WatermarkTextColors.selectForRole(
            role = role,
            emphasis = textColorEmphasis,
            primary = textColorPrimary,
            secondary = textColorSecondary,
        )


    /**
     * The when covers all three roles; passing null removes that role's override.
     */
    fun setTextColorForRole(role: WatermarkTextRole, color: Int?) {
        when (role) {
            WatermarkTextRole.EMPHASIS -> textColorEmphasis = color
            WatermarkTextRole.PRIMARY -> textColorPrimary = color
            WatermarkTextRole.SECONDARY -> textColorSecondary = color
        }
    }

    fun clearCustomTextRoleColors() {
        textColorPrimary = null
        textColorSecondary = null
        textColorEmphasis = null
    }

    fun hasCustomTextRoleColors(): Boolean =
        WatermarkTextColors.hasAnyColor(textColorEmphasis, textColorPrimary, textColorSecondary)

    /**
     * 检查水印中是否包含需要位置信息的字段
     * 包含地址、经纬度、海拔、天气等需要位置的字段
     * 只包含开关打开且值为空的字段（值不为空说明使用编辑后的数据，不需要获取位置）
     * 
     * @return true表示需要定位，false表示不需要定位
     */
    fun needLocation(): Boolean {
        // 需要定位的字段列表（包含地址、经纬度、海拔、天气字段）
        val locationFields = listOf(location, latitudeLongitude, altitude, weather)
        
        // Example: location shown with an empty editValue returns true, while weather shown with
        // an edited value does not count, because the user's text is used instead of a fix.
        return locationFields.any { field ->
            // 字段必须：不为空、开关打开（isShow=true）、值为空（editValue为空）
            // 如果值不为空，说明是编辑后的数据，不需要定位
            field != null && field.isShow && TextUtils.isEmpty(field.editValue)
        }
    }

    /**
     * Lets callers run before `list` is assigned without throwing.
     */
    fun safeItemList(): List<WatermarkItemInfo> {
        if (!this::list.isInitialized) {
            return emptyList()
        }
        return list.filterNotNull()
    }

    /**
     * Supplemental and custom items are left out, so only the template's own fields remain.
     */
    fun safeTemplateContentItems(): List<WatermarkItemInfo> = safeItemList()
        .filterNot { it.isSupplemental || it.isCustom }

    fun securityOverlayField(): WatermarkItemInfo? {
        val field = when (key) {
            WatermarkKeyConfig.fangDao -> title
            "propertyFiveStar" -> safeItemList().firstOrNull { it.optionId == "copyright" }
            else -> null
        }
        return field?.takeIf { it.isShow }
    }

    /**
     * When `list` is still unassigned it stays unassigned, so later direct reads of `list` still
     * throw.
     */
    fun sanitizeItemList() {
        // 消除列表中的空槽位
        if (this::list.isInitialized) {
            list = safeItemList().toTypedArray()
        }
    }

    /** 初始化最大length */
    fun initMaxLength() {
        // Enrichment runs before sanitizing and measuring, so whatever it changes in the list is
        // counted; an empty list returns early and no maxLength is touched.
        WatermarkBuiltInOptionPolicy.enrich(this)
        sanitizeItemList()
        val items = safeItemList()
        if (items.isEmpty()) {
            return
        }
        val size = items.size
        var max = 0
        for (i in 0 until size) {
            // Example: names of length 2, 4 and 3 make every item's maxLength 4.
            max = Math.max(max, items[i].name.length)
        }

        for (i in 0 until size) {
            items[i].maxLength = max
        }
    }

    /**
     * Null slots are removed first, so the returned array holds none; `list` must already be
     * assigned, since only the sanitizing step checks for that.
     */
    fun getWatermarkItemInfoList(applyNameOverrides: Boolean = true): Array<WatermarkItemInfo> {
        sanitizeItemList()
        if (applyNameOverrides) {
            applyLocalNameOverrides()
        }
        return list
    }

    /** 应用本地保存的字段名覆盖（MMKV） */
    fun applyLocalNameOverrides() {
        val key = key
        val items = safeItemList()
        items.forEach {
            // originalName keeps the first name seen, before any override, so calling this again
            // does not lose the template's own name.
            if (it.originalName.isEmpty()) {
                it.originalName = it.name
            }
            val nameMmkvKey = it.getMmkvNameKey(key)
            if (nameMmkvKey.isNotEmpty()) {
                val savedName = MmkvStore.mmkv.decodeString(nameMmkvKey, "") ?: ""
                // An empty saved name leaves the current name unchanged.
                if (savedName.isNotEmpty()) {
                    it.name = savedName
                }
            }
        }
    }


    /**
     * Returns "" when info is null, when its value key is empty, or when MMKV holds nothing under
     * that key, since decodeString without a default yields null for a missing entry.
     */
    fun getLocalValue(info: WatermarkItemInfo?): String {
        var localValue: String = ""
        if (info == null) {
            return localValue
        }

        val key = key
        val itemInfo: WatermarkItemInfo? = info
        if (!TextUtils.isEmpty(itemInfo?.getMmkvValueKey(key))) {
            localValue = MmkvStore.mmkv.decodeString(itemInfo?.getMmkvValueKey(key)) ?: ""
        }

        return localValue
    }


}
