/*
 * Computes how far the watermark is lifted from the bottom edge, in pixels.
 */
package com.braviro.photo.watermark_camera.utils

object WatermarkLayoutCalculator {
    fun computeRenderOffset(
        renderMode: WatermarkTemplatePolicy.RenderMode,
        enhanceSourceHeightPx: Int,
        bottomPanelRequiredHeightPx: Int?,
        overlayMarginPx: Int,
        bottomLift: Int,
        androidIosBottomGapPx: Int
    ): Int {
        val baseLift = bottomLift.coerceAtLeast(0)
        // Other render modes, a missing required height, or a non-positive source height, required
        // height or margin all return bottomLift clamped to at least 0.
        if (renderMode != WatermarkTemplatePolicy.RenderMode.APPENDED_BOTTOM_PANEL) {
            return baseLift
        }
        val required = bottomPanelRequiredHeightPx ?: return baseLift
        if (enhanceSourceHeightPx <= 0 || required <= 0 || overlayMarginPx <= 0) {
            return baseLift
        }
        // The arithmetic is done in Long to avoid Int overflow. The margin is subtracted and added
        // back, so the extra lift is source height minus base lift minus required height plus the
        // non-negative gap, floored at 0. Example: source 300, lift 20, margin 16, required 250
        // and gap 10 give 300-20-16+16-250+10 = 40, for a result of 60.
        val extraLift = (enhanceSourceHeightPx.toLong() - baseLift.toLong() -
                overlayMarginPx.toLong() + overlayMarginPx.toLong() -
                required.toLong() + androidIosBottomGapPx.coerceAtLeast(0).toLong())
            .coerceAtLeast(0L)
        return (baseLift.toLong() + extraLift)
            .coerceAtMost(Int.MAX_VALUE.toLong())
            .toInt()
    }
}
