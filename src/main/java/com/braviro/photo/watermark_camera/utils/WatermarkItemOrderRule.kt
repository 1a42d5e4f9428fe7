package com.braviro.photo.watermark_camera.utils

/**
 * 单个水印选项的排序规则。
 */
data class WatermarkItemOrderRule(
    val optionId: String,
    val group: WatermarkItemOrderGroup?,
    val movable: Boolean,
)
