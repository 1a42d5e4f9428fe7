/*
 * Decides whether a watermark has nothing to draw. Authenticity support, visible items and visible
 * custom watermarks each count as content.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.CustomWatermarkItem

/**
 * 水印可见性相关的纯函数，集中定义“何时判空”的业务规则。
 */
object WatermarkVisibility {

    /**
     * 判断一份水印是否没有任何可显示内容。
     * 仅当「未启用真实性标识、无 item 显示、无显示的自定义水印」同时成立时返回 true。
     *
     * @param info 水印信息（可能为 null）
     * @param ignoreGlobal 是否忽略全局自定义水印
     * @param globalCustomWatermarks 全局自定义水印列表，默认按水印 key 读取
     */
    fun isWatermarkEmpty(
        info: BaseWatermarkInfo?,
        ignoreGlobal: Boolean,
        globalCustomWatermarks: List<CustomWatermarkItem> = if (ignoreGlobal) {
            emptyList()
        } else {
            // This lookup runs only when the caller omits the argument; a null info passes a null
            // key.
            CustomWatermarkManager.getCustomWatermarks(info?.key)
        }
    ): Boolean {
        if (info?.authenticityEnabled == true &&
            WatermarkTemplatePolicy.policyFor(info.key).supportsAuthenticity
        ) {
            return false
        }
        val hasItem = info?.safeItemList()?.any { it.isShow } ?: false
        // A non-null preview list wins even when empty, so global custom watermarks are then never
        // consulted.
        val hasCustom = info?.customWatermarkPreview?.any { it.isShow }
            ?: if (ignoreGlobal) false else globalCustomWatermarks.any { it.isShow }
        return !hasItem && !hasCustom
    }
}
