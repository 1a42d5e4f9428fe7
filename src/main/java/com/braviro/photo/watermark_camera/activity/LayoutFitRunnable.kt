/*
 * Places a watermark view inside the photo frame, then leaves a waiting coroutine to be resumed
 * once layout settles. If the saved visual state lacks a valid watermark or preview size, the view
 * is pinned to the bottom-start corner and, for ratios below 1, shifted by negative offsets.
 * Otherwise the saved offsets are rescaled from the preview size to the current photo view. Both
 * paths register a LayoutChangeListener holding the continuation before assigning layout params,
 * so the listener is in place for the relayout that assignment requests.
 */
package com.braviro.photo.watermark_camera.activity

import android.view.Gravity
import android.widget.FrameLayout
import app.watermark.view.WatermarkView2
import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkVisualState
import com.braviro.photo.watermark_camera.utils.ScaleCalculator
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class LayoutFitRunnable(
    private val continuation: CancellableContinuation<Unit>,
    private val view: WatermarkView2,
    private val state: BatchWatermarkVisualState,
    private val activity: BatchWatermarkActivity,
) : Runnable {

    override fun run() {
        // A cancelled waiter needs no layout work.
        if (!continuation.isActive) return
        // Without FrameLayout params no margins can be set, so the coroutine resumes at once.
        val layoutParams = view.layoutParams as? FrameLayout.LayoutParams
            ?: run {
                continuation.resume(Unit)
                return
            }
        // A non-positive size means the saved state can't be rescaled, since the preview sizes are
        // divisors below, so a default placement is used.
        if (state.watermarkWidth <= 0 || state.previewWidth <= 0 || state.previewHeight <= 0) {
            layoutParams.gravity = Gravity.BOTTOM or Gravity.START
            val ratio = ScaleCalculator.instance.computeRatio(
                activity.sourceImageWidth,
                activity.sourceImageHeight,
            )
            // Clamping to 1 keeps an unmeasured view from passing 0 to the offset helpers.
            val watermarkWidth = view.measuredWidth.coerceAtLeast(1)
            val watermarkHeight = view.measuredHeight.coerceAtLeast(1)
            layoutParams.leftMargin = if (ratio < 1f) {
                -view.offsetXFor(watermarkWidth)
            } else {
                0
            }
            layoutParams.topMargin = 0
            layoutParams.bottomMargin = if (ratio < 1f) {
                -view.offsetYFor(watermarkHeight)
            } else {
                0
            }
            view.addOnLayoutChangeListener(LayoutChangeListener(activity, view, continuation))
            view.layoutParams = layoutParams
            return
        }

        // Map the saved offsets from the preview size onto the current photo view.
        val widthScale = activity.binding.ivPhoto.width.toFloat() / state.previewWidth.toFloat()
        val heightScale = activity.binding.ivPhoto.height.toFloat() / state.previewHeight.toFloat()
        layoutParams.gravity = Gravity.BOTTOM or Gravity.START
        layoutParams.leftMargin = (state.xOffset * widthScale).toInt()
        val scaledYOffset = (state.yOffset * heightScale).toInt()
        // Converts the top-based offset into a bottom margin: photoLayout height 800, scaled
        // yOffset 100 and view height 60 give 640.
        val unclampedBottom = activity.binding.photoLayout.height - scaledYOffset - view.height
        // Scaled state keeps a negative margin so the view may reach past the bottom edge;
        // otherwise the margin is clamped to 0.
        layoutParams.bottomMargin = if (state.isScale) {
            unclampedBottom
        } else {
            unclampedBottom.coerceAtLeast(0)
        }
        view.addOnLayoutChangeListener(LayoutChangeListener(activity, view, continuation))
        view.layoutParams = layoutParams
    }
}
