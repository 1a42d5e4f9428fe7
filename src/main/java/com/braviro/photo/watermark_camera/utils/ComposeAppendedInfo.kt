package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo

private fun composeAppendedInfo(
    viewWatermark: GlideWatermarkUtils.ViewWatermark,
    original: BaseWatermarkInfo,
): List<*>? {
    // Items copied from the live view win; otherwise the stored preview list is used.
    val watermarkView = GlideWatermarkUtils.findWatermarkView(viewWatermark.view)
    return watermarkView?.copyCustomItems(original)
        ?: original.customWatermarkPreview
}
