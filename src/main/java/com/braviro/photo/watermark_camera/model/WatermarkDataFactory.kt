/*
 * Fills a watermark's items from values saved in MMKV. dealData runs
 * WatermarkBuiltInOptionPolicy.enrich first, then walks the item list once: text items take stored
 * text through setLocalValue, picture items a stored or looked-up image path, the watermark's own
 * date-time item a stored format and the current time, and every item its saved visibility. The
 * same instance is returned, changed in place.
 */
package com.braviro.photo.watermark_camera.model

import android.text.TextUtils
import app.resources.ApplicationHolder
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkType
import com.braviro.photo.watermark_camera.utils.BooleanInverter
import com.braviro.photo.watermark_camera.utils.Config
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.WatermarkBuiltInOptionPolicy

object WatermarkDataFactory {
    /**
     * Reads stored text only when the item has a non-empty MMKV key and no value yet, so a value
     * already set is never overwritten; a missing entry gives an empty string.
     */
    private fun setLocalValue(info: WatermarkItemInfo, key: String) {
        if (!TextUtils.isEmpty(info.getMmkvValueKey(key))
            && TextUtils.isEmpty(info.value)
        ) {
            info.value = MmkvStore.mmkv
                .decodeString(info.getMmkvValueKey(key))
                .orEmpty()
        }
    }

    fun dealData(waterMarkInfo: BaseWatermarkInfo, refresh: Boolean = false): BaseWatermarkInfo {
        WatermarkBuiltInOptionPolicy.enrich(waterMarkInfo)
        val key = waterMarkInfo.key
        for (info: WatermarkItemInfo in waterMarkInfo.list) {
            if (info.watermarkType === WatermarkType.Text) {
                setLocalValue(info, key)
            } else if (info.watermarkType === WatermarkType.Picture) {
                // The cleared flag is one global entry, while the stored image is per template
                // key. A stored image wins; otherwise a lookup runs only when
                // BooleanInverter.INSTANCE.invert returns true for the flag, and in every other
                // case the value is emptied.
                val brandImageCleared = MmkvStore.mmkv.decodeBool("brandImageExplicitlyCleared", false)
                val storedBrandImage = MmkvStore.mmkv.decodeString("photo_template_brand_image_$key", null)
                if (storedBrandImage != null) {
                    info.value = storedBrandImage
                } else if (BooleanInverter.INSTANCE.invert(brandImageCleared)) {
                    // 没有可用的应用上下文时保持原值
                    val context = ApplicationHolder.application?.applicationContext
                    if (context != null) {
                        // Config's latest watermark file comes first, then the template image
                        // extracted for this key; if both are null the value becomes empty.
                        val imageFile = Config.findLatestWatermarkFile(context)
                            ?: Config.extractTemplateImage(context, key)
                        info.value = imageFile?.absolutePath.orEmpty()
                    }
                } else {
                    info.value = ""
                }
            } else if (info.watermarkType === WatermarkType.DateTime
                && info === waterMarkInfo.dateTime
            ) {
                // Only waterMarkInfo.dateTime itself, matched by identity, takes this branch. Its
                // saved format is mapped through DateFormatHelper, and unless the item has an
                // override, value and value2 get the current date and time.
                val formatKey = info.getMmkvDateTimeFormatKey(key)
                val storedFormat = MmkvStore.mmkv.decodeString(formatKey, info.dateTimeFormat)
                info.dateTimeFormat = DateFormatHelper.findFormatByStorageValue(storedFormat).storageValue
                if (!info.hasDateTimeOverride()) {
                    val date = DateFormatHelper.formatNow(waterMarkInfo.isDigital, info.dateTimeFormat)
                    info.value = date.date
                    info.value2 = date.time
                }
            }
            // Any non-empty stored text other than "true", with case ignored, hides the item; null
            // or empty text leaves isShow unchanged.
            val cbValueKey = info.getMmkvCbValue(key)
            if (!TextUtils.isEmpty(cbValueKey)) {
                info.isShow = cbValueKey?.toBoolean() ?: false
            }
        }
        return waterMarkInfo
    }
}
