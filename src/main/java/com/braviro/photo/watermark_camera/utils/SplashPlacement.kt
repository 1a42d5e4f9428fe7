package com.braviro.photo.watermark_camera.utils

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot

/** 开屏广告位配置：广告位 ID、尺寸与屏幕密度。 */
data class SplashPlacement(
    val id: String,
    val width: Int,
    val height: Int,
    val density: Float,
) {
    /** 构建开屏广告请求的 AdSlot */
    fun buildAdSlot(type: TTAdLoadType): AdSlot = AdSlot.Builder()
        .setCodeId(id)
        .setImageAcceptedSize(width, height)
        .setExpressViewAcceptedSize(width / density + 0.5f, height / density + 0.5f)
        .setMediationAdSlot(MediationAdSlot.Builder().setBidNotify(true).build())
        .setAdLoadType(type)
        .build()
}
