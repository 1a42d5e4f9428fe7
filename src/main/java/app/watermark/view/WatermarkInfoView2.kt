/*
 * Lays out one text row per visible watermark item, in flow order. Each setData call rebuilds the
 * rows from scratch. Date-time items show their formatted display value and are tracked for text
 * updates, while other items show their value or edit value and are registered against their item.
 * The content area is hidden when no rows are shown.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.binding.TakePhotoWatermarkBinding
import app.binding.WatermarkPaddingBinding
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkType
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup

class WatermarkInfoView2(
    context: Context,
    key: String,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WatermarkView2(context, attrs, defStyleAttr) {

    override fun createBinding(): TakePhotoWatermarkBinding {
        // Inflates the layout and attaches it directly to this view.
        return TakePhotoWatermarkBinding.inflate(LayoutInflater.from(context), this, true)
    }

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val binding = binding as TakePhotoWatermarkBinding
        // Removing the old rows keeps repeated setData calls from piling up duplicates.
        binding.contentLayout.removeAllViews()
        val items = WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.FLOW)
        for (info in items) {
            if (info.watermarkType == WatermarkType.DateTime) {
                if (info.isShow) {
                    val binding = WatermarkPaddingBinding.inflate(
                        LayoutInflater.from(context),
                        binding.contentLayout, true
                    )
                    // Date-time rows show the joined formatted values and pass no edit value.
                    setLabeledText(
                        binding.tvValue,
                        info.name, DateFormatHelper.getDisplayValues(info).joined, null
                    )
                    trackTextViews(binding.tvValue)
                }
            } else {
                if (info.isShow) {
                    val binding = WatermarkPaddingBinding.inflate(
                        LayoutInflater.from(context),
                        binding.contentLayout, true
                    )
                    setLabeledText(binding.tvValue, info.name, info.value, info.editValue)
                    registerItemText(binding.tvValue, info)
                }
            }
        }
        // Hidden when no item is shown, e.g. when every item has isShow set to false.
        if (binding.contentLayout.childCount == 0) {
            binding.contentLayout.visibility = GONE
        } else {
            binding.contentLayout.visibility = VISIBLE
        }
    }
}
