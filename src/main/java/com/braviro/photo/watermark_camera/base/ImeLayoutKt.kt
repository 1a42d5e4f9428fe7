/*
 * Decides whether the keyboard covers enough of the window to expand the sheet. A positive inset
 * flag decides at once; otherwise the hidden height is compared with a threshold.
 */
package com.braviro.photo.watermark_camera.base

import kotlin.math.max

internal fun shouldExpandForIme(
    isImeShown: Boolean?,
    rootHeight: Int,
    visibleFrameHeight: Int,
    bottomSystemInset: Int,
    density: Float,
): Boolean {
    // A false or null flag still falls through to the height test.
    if (isImeShown == true) return true
    if (rootHeight <= 0 || visibleFrameHeight <= 0 || visibleFrameHeight >= rootHeight) {
        return false
    }

    // Example: root 2000, visible 1200 and inset 100 leave 700 hidden. The threshold is max(300,
    // 360 at density 3), which is 360, so the result is true.
    val obscuredBottom = (rootHeight - visibleFrameHeight - bottomSystemInset.coerceAtLeast(0)).coerceAtLeast(0)
    return obscuredBottom >= max(
        rootHeight * IME_VISIBILITY_RATIO_PERCENT / 100,
        (density.coerceAtLeast(1f) * MIN_HEIGHT_AT_MDPI).toInt(),
    )
}

private const val IME_VISIBILITY_RATIO_PERCENT = 15
private const val MIN_HEIGHT_AT_MDPI = 120f
