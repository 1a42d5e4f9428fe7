package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.watermark.CustomWatermarkItem

/**
 * 一个自定义水印及其插入位置 [index]。
 */
data class CustomWatermarkInsertion(
    val item: CustomWatermarkItem,
    val index: Int
)
