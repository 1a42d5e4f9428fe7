/*
 * A single pure function turns an item into display text. Edited values take priority over raw
 * values, blank values are dropped, and an empty result is replaced by the caller's placeholder
 * and flagged.
 */
package app.watermark.view

import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo

/**
 * 统一水印条目内容渲染规则。
 *
 * 这里负责把一条 [WatermarkItemInfo] 转成可直接展示的名称、值和提示态。
 */
internal object WatermarkContentBuilder {
    data class Content(
        val label: String,
        val value: String,
        val isPlaceholder: Boolean
    )

    /**
     * @param info 当前条目的数据。
     * @param fallbackLabel 条目没有显式名称时的默认标题。
     * @param useSecondValue 是否把 value2/editValue2 一起拼到当前条目上。
     * @param emptyValue 没有任何可展示的值时使用的占位文本。
     */
    fun buildContent(
        info: WatermarkItemInfo?,
        fallbackLabel: String,
        useSecondValue: Boolean = false,
        emptyValue: String,
    ): Content? {
        /**
         * Null or hidden items yield null, so callers can skip the row.
         */
        if (info == null || !info.isShow) return null
        val label = info.name.trim().ifEmpty { fallbackLabel }
        val values = buildList {
            // Trimmed editValue wins. For example, editValue " " and value "5" give "5".
            add(info.editValue.trim().ifEmpty { info.value.trim() })
            if (useSecondValue) {
                add(info.editValue2.trim().ifEmpty { info.value2.trim() })
            }
        }.filter { it.isNotEmpty() }

        /**
         * The remaining values are joined with a space, so "A" and "B" become "A B". If none
         * remain, the value becomes emptyValue and isPlaceholder is true.
         */
        val resolvedValue = values.joinToString(" ").ifEmpty { emptyValue }
        return Content(
            label = label,
            value = resolvedValue,
            isPlaceholder = values.isEmpty()
        )
    }
}
