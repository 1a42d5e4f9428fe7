/*
 * Builds watermark option ids, giving custom items a "custom:" prefix, and resolves text styles
 * from a map keyed by field name, where "*" holds values shared by all fields.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo

/** 水印选项 id、自定义选项 id 与文字样式的纯逻辑转换工具。 */
internal object WatermarkStyleUtils {

    fun toCustomOptionId(id: String): String = "custom:$id"

    fun resolveOptionId(item: WatermarkItemInfo): String =
        if (item.isCustom) toCustomOptionId(item.customId) else item.optionId

    /** 支持重置单个字段或需要重置的所有字段。 */
    fun resetStyles(
        styles: MutableMap<String, WatermarkTextStyle>,
        field: String,
    ) {
        // A field of "*" resets every key. The keys are copied to a list first because the loop
        // removes entries from the map.
        val keys = if (field == "*") styles.keys.toList() else listOf(field)
        keys.forEach { key ->
            val reset = styles[key]?.fontReset() ?: return@forEach
            // Keys with no stored style are skipped. A style that is empty after fontReset is
            // removed instead of being kept.
            if (reset.isEmpty) styles.remove(key) else styles[key] = reset
        }
    }

    fun mergeStyle(
        styles: Map<String, WatermarkTextStyle?>?,
        field: String,
    ): WatermarkTextStyle {
        val global = styles?.get("*")
        val specific = styles?.get(field)
        // Size, weight and outline each fall back to the "*" entry one by one. Color comes only
        // from the specific field.
        return WatermarkTextStyle(
            size = specific?.size ?: global?.size,
            weight = specific?.weight ?: global?.weight,
            outline = specific?.outline ?: global?.outline,
            color = specific?.color,
        )
    }

    /**
     * Null gives 1. Otherwise the size is clamped to the range 10 to 24 and divided by 14, so 7
     * gives about 0.71 and 28 gives about 1.71.
     */
    fun scaleFromSize(size: Int?): Float =
        if (size == null) 1f else size.coerceIn(10, 24) / 14f
}
