package com.braviro.photo.watermark_camera.utils

/**
 * 底部面板打开时水印缩放的混合规则。
 */
object BottomSheetOffsetPolicy {
    /**
     * Moves from the stored scale towards the intrinsic (fitted) scale by the manual factor in
     * (0, 1]: 1 gives the intrinsic scale, a factor near 0 the stored one.
     */
    fun blendScale(storedScale: Float, manualScale: Float, intrinsicScale: Float): Float =
        storedScale + (intrinsicScale - storedScale) * manualScale.coerceIn(0f, 1f)
}
