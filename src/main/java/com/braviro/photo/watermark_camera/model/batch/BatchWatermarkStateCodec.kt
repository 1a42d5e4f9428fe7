package com.braviro.photo.watermark_camera.model.batch

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.JsonCodec
import com.braviro.photo.watermark_camera.utils.WatermarkBuiltInOptionPolicy

object BatchWatermarkStateCodec {
    fun deepCopy(watermarkInfo: BaseWatermarkInfo?): BaseWatermarkInfo? {
        if (watermarkInfo == null) return null
        // The copy is a JSON round trip keyed by the template key. The result is null if the input
        // is null, if serialization yields null, or if the key lookup yields null.
        val json = JsonCodec.toJson(watermarkInfo) ?: return null
        return WatermarkKeyConfig.getWatermarkInfo(watermarkInfo.key, json)
            ?.apply {
                // Rebuild the item list from the built-in items followed by the copy's custom items.
                // An industry watermark's own list already holds its custom items, so they are
                // left out of the built-in part.
                val customItems = safeItemList().filter { it.isCustom }
                list = (setWatermarkItemInfoList().filterNotNull().filterNot { it.isCustom } + customItems).toTypedArray()
                // Sanitizing and normalizing run after the list is rebuilt, so they act on the
                // final item list.
                sanitizeItemList()
                WatermarkBuiltInOptionPolicy.enrich(this)
            }
    }

    fun equivalent(first: BaseWatermarkInfo?, second: BaseWatermarkInfo?): Boolean {
        if (first == null || second == null) return first == second
        // Two nulls are equal, and null never equals non-null. Equality compares serialized JSON,
        // so if serialization returns null for both objects they also compare equal.
        return JsonCodec.toJson(first) == JsonCodec.toJson(second)
    }
}
