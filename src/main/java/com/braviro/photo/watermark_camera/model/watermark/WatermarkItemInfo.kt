/*
 * Serializable model of one watermark field, holding its display text, values, visibility and edit
 * flags, plus brand-image settings. Every MMKV key is built from a template id and stableName, so
 * each template stores its own values for each field. A null or empty id yields an empty key.
 */
package com.braviro.photo.watermark_camera.model.watermark

import android.text.TextUtils
import com.braviro.photo.watermark_camera.utils.BrandPlacement
import com.braviro.photo.watermark_camera.utils.MmkvStore
import java.io.Serializable

class WatermarkItemInfo @JvmOverloads constructor(
    //文本内容
    var name: String = "",
    //值
    var value: String = "",
    //是否显示
    var isShow: Boolean = true,
    //是否自动抓取
    var autoGet: Boolean = true,
    //是否可关闭
    var canOff: Boolean = true,
    //是否可编辑
    var canEdit: Boolean = true,
    var autoUpdate: Boolean = false,
    var watermarkType: WatermarkType = WatermarkType.Text,
) : Serializable {
    var value2: String = ""
    var brandPlacement: BrandPlacement? = null
    //自定义字段的文本
    var editValue: String = ""
    var editValue2: String = ""
    //是否是单独的自定义控件
    var isCustom: Boolean = false
    //自定义控件放在哪里
    var customPlacement: String? = null
    //在哪个控件之前
    var customBeforeOptionId: String? = null
    //自定义控件的id
    var customId: String = ""
    var originalName: String = ""
    var dateTimeFormat:String = DateTimeDisplayFormat.DATE_TIME.storageValue
    //是否圆角
    var brandImageRounded = false
    //品牌图放大倍数
    var brandImageScale = 1f
    //品牌图位置
    var brandImageAlignment = "left"

    var optionId: String = ""

    /**
     * Prefers storageId, then originalName, then name, so assigning storageId moves every key
     * below. For example, name Remark with both ids empty gives T_Remark_value for template T.
     */
    val stableName: String
        get() = storageId.ifEmpty { originalName.ifEmpty { name } }

    var storageId: String = ""

    var maxCharacters: Int = 100
    var maxLength: Int = 0
    var inputOptions: List<String> = emptyList()
    var dateTimeInstantMillis: Long? = null

    /**
     * Cleared by IndustryWatermark.restoreSnapshotFields when a common field is found in the
     * restored list.
     */
    var isSupplemental = false

    fun getLocalValue(id: String?): String? {
        // A null id returns an empty string without reading storage; otherwise this returns the
        // stored value or null.
        if (id == null) return ""
        return MmkvStore.mmkv.decodeString(getMmkvValueKey(id))
    }

    fun getMmkvValueKey(id: String?): String {
        return if (TextUtils.isEmpty(id)) {
            ""
        } else {
            "${id}_${stableName}_value"
        }
    }

    fun getMmkvCbKey(id: String?): String {
        return if (TextUtils.isEmpty(id)) {
            ""
        } else {
            "${id}_${stableName}checkBox"
        }
    }

    fun getMmkvCbValue(id: String?): String? {
        if (id == null) return ""
        return MmkvStore.mmkv.decodeString(getMmkvCbKey(id))
    }

    /** 每个模板独立记住自己的日期格式。 */
    fun getMmkvDateTimeFormatKey(id: String?): String {
        return if (TextUtils.isEmpty(id)) {
            ""
        } else {
            "${id}_${stableName}_dateTimeFormat"
        }
    }

    fun getMmkvHistoryListKey(id: String?): String {
        return if (TextUtils.isEmpty(id)) {
            ""
        } else {
            "${id}_${stableName}_history"
        }
    }

    fun getMmkvNameKey(id: String?): String {
        return if (TextUtils.isEmpty(id)) {
            ""
        } else {
            "watermarkItemName_${id}_$stableName"
        }
    }

    fun hasDateTimeOverride(): Boolean {
        // Edit values that contain only whitespace count as no override.
        return editValue.isNotBlank() || editValue2.isNotBlank()
    }
}
