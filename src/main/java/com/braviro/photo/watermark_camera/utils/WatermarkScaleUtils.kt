/*
 * Converts between watermark scale factors and zero-based percentage offsets, and decides which
 * template keys are drawn as overlays.
 */
package com.braviro.photo.watermark_camera.utils

import kotlin.math.roundToInt

/**
 * 水印缩放倍数的统一换算：scale 限制在 [0.6, 1.4]，百分值以 60 为基准（0~80 对应 0.6~1.4）。
 */
object WatermarkScaleUtils {

    // 非法或非正值回退到 1.0，其余限制在 [0.6, 1.4] 并保留两位小数。
    fun clampScale(scale: Float): Float {
        if (scale.isInfinite() || scale.isNaN() || scale <= 0f) {
            return 1.0f
        }
        val bounded = scale.coerceIn(
            0.6f,
            1.4f
        )
        // Rounds to hundredths, for example 1.234 becomes 1.23 and 0.5 clamps to 0.6.
        return (bounded * 100).roundToInt() / 100f
    }

    /** 百分值以 60%（scale 0.6）为 0 点。 */
    fun scaleToPercent(scale: Float): Int =
        (clampScale(scale) * 100).roundToInt() -
            60

    fun percentToScale(percent: Int): Float {
        val bounded = percent.coerceIn(
            0,
            80
        )
        // Example: percent 100 clamps to 80 and gives 1.4; percent -5 gives 0.6.
        return ((60 + bounded) / 100f)
    }

    /**
     * 判断 key 是否按 overlay 处理：OVERLAY 渲染模式的模板或相机参数条，日历除外。
     */
    fun isOverlayKey(key: String): Boolean {
        if (key.isBlank()) return false
        // cameraParameterStrip counts as an overlay whatever its policy render mode is.
        val isOverlay = WatermarkTemplatePolicy.resolve(key).renderMode ==
            WatermarkTemplatePolicy.RenderMode.OVERLAY ||
            key == "cameraParameterStrip"
        return isOverlay && key != "calendar"
    }
}
