package com.braviro.photo.watermark_camera.fragment

import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo

/**
 * 根据水印的主色可用状态显示或隐藏主色选择区域。
 */

internal suspend fun WatermarkSettingDialogFragment.collectMainColorVisibility(info: BaseWatermarkInfo): Nothing =
    info.renderedMainColorAvailable.collect(MainColorVisibilityCollector(this))
