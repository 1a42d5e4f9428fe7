/*
 * Decides whether a watermark's parameter strip takes part in output. Null-safe wrappers with
 * distinct JVM names are provided for Java callers.
 */
@file:JvmName("IndustryWatermarkKt")

package com.braviro.photo.watermark_camera.model.watermark

import com.braviro.photo.watermark_camera.utils.WatermarkVisibility

/**
 * 统一判断水印条带是否应该参与输出。
 *
 * 有测量的条带高宽比时，高宽比大于零或开启防伪水印即参与输出；没有测量值时继续使用
 * 兼容判断。
 */
fun BaseWatermarkInfo.hasVisibleParameterStrip(): Boolean {
    val measuredAspect = parameterStripAspect()
    return if (measuredAspect != null) {
        // For example, a measured aspect of 0 with authenticity off gives false, even when the
        // fields hold text.
        measuredAspect > 0f || authenticityEnabled
    } else {
        !WatermarkVisibility.isWatermarkEmpty(this, ignoreGlobal = false)
    }
}

/**
 * A null info is never visible.
 */
@JvmName("hasVisibleParameterStripOf")
fun hasVisibleParameterStrip(info: BaseWatermarkInfo?): Boolean = info?.hasVisibleParameterStrip() ?: false

@JvmName("parameterStripAspectOf")
fun parameterStripAspect(info: BaseWatermarkInfo?): Float? = info.parameterStripAspect()

/** 返回参数条带模板测得的条带高宽比，其他模板返回 null。 */
fun BaseWatermarkInfo?.parameterStripAspect(): Float? {
    val industry = this as? IndustryWatermark ?: return null
    if (industry.templateKey != "cameraParameterStrip") return null
    return industry.measuredStripAspect
}
