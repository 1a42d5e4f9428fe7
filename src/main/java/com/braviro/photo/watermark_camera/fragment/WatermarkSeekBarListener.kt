/*
 * Binds the width SeekBar to the watermark view model: live drags and the final release both
 * convert progress through percentToScale, and the shared FloatRef records the ratio held when a
 * drag begins.
 */
package com.braviro.photo.watermark_camera.fragment

import android.widget.SeekBar
import com.braviro.photo.watermark_camera.utils.WatermarkScaleUtils
import kotlin.jvm.internal.Ref

/**
 * 水印宽度拖动监听。
 * 拖动时显示百分比并写入宽度比例，松手时再写入一次并标记结束。
 */

internal class WatermarkSeekBarListener(
    private val widthRatioRef: Ref.FloatRef,
    private val fragment: WatermarkSettingDialogFragment,
    private val scaleUtils: WatermarkScaleUtils
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress is offset by 60, so progress 0 shows 60% and progress 40 shows 100%.
        fragment.binding.watermarkWidthValue.text = "${progress + 60}%"
        // Only user drags push ratios; programmatic progress changes just refresh the label.
        if (fromUser) {
            fragment.watermarkInfoViewModel.setWatermarkWidthRatio(
                scaleUtils.percentToScale(progress),
                isFinish = false
            )
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        widthRatioRef.element = fragment.watermarkInfoViewModel.currentInfoData.value?.watermarkWidthRatio ?: 1f
        // Stops parent views from intercepting the drag; onStopTrackingTouch lifts this.
        seekBar?.parent?.requestDisallowInterceptTouchEvent(true)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        seekBar?.parent?.requestDisallowInterceptTouchEvent(false)
        // With no SeekBar, progress 40 is used, which the label shows as 100%.
        fragment.watermarkInfoViewModel.setWatermarkWidthRatio(
            scaleUtils.percentToScale(seekBar?.progress ?: 40),
            isFinish = true
        )
    }
}
