/*
 * Builds GPU video filters. When both flags from FilterParamsProvider are on, it returns a group
 * of bilateral smoothing, brightness and saturation filters set from the current video parameters.
 * Otherwise it returns a pass-through filter or the watermark alone. Every call creates new filter
 * instances.
 */
package com.braviro.photo.watermark_camera.utils

import app.watermark.WatermarkFilter
import com.daasuu.gpuv.egl.filter.GlBilateralFilter
import com.daasuu.gpuv.egl.filter.GlBrightnessFilter
import com.daasuu.gpuv.egl.filter.GlFilter
import com.daasuu.gpuv.egl.filter.GlFilterGroup
import com.daasuu.gpuv.egl.filter.GlSaturationFilter

/**
 * 根据 [FilterParamsProvider] 的开关创建视频滤镜效果
 * 水印滤镜与基础滤镜合并为单个滤镜组，水印排在效果之后
 */
internal object FilterFactory {

    /** 按 [params] 构造各效果滤镜，返回顺序为双边磨皮 → 亮度 → 饱和度 */
    private fun createBaseFilters(params: FilterParamsProvider.VideoParams): Array<GlFilter> {
        val bilateralFilter = GlBilateralFilter().apply { setBlurSize(params.bilateralBlurSize) }
        val brightnessFilter = GlBrightnessFilter().apply { setBrightness(params.brightness) }
        val saturationFilter = GlSaturationFilter().apply { setSaturation(params.saturation) }
        return arrayOf(bilateralFilter, brightnessFilter, saturationFilter)
    }

    fun createFilter(): GlFilter {
        // Both flags must be true, and either one being false disables the effects.
        if (!FilterParamsProvider.isPremiumEnabled() || !FilterParamsProvider.isTrialEnabled()) {
            return GlFilter() // 未启用时返回直通滤镜
        }
        return GlFilterGroup(*createBaseFilters(FilterParamsProvider.getVideoParams()))
    }

    fun createWatermarkFilter(watermarkFilter: WatermarkFilter): GlFilter {
        if (!FilterParamsProvider.isPremiumEnabled() || !FilterParamsProvider.isTrialEnabled()) {
            return watermarkFilter // 未启用时只用水印滤镜
        }
        val baseFilters = createBaseFilters(FilterParamsProvider.getVideoParams())
        // The watermark goes last, so it is drawn after the effects instead of being smoothed or
        // recoloured by them.
        val combined = arrayOf(*baseFilters, watermarkFilter)
        return GlFilterGroup(*combined) // 水印叠加在基础滤镜之上
    }
}
