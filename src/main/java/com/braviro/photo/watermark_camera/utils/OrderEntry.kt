package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.watermark.CustomWatermarkItem
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo

/** One row in a placement's order: a built-in option or a custom row. */
sealed class OrderEntry {
    class OptionEntry(val info: WatermarkItemInfo) : OrderEntry() {
        val optionId: String get() = info.optionId
    }

    class CustomEntry(val item: CustomWatermarkItem) : OrderEntry()
}
