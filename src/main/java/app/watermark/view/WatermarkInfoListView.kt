/*
 * Shows a watermark's items as rows of labelled text inside the layout that createBinding
 * inflates. setData first lets the superclass apply the data. It then rebuilds the rows from
 * scratch in FLOW order, skipping hidden items. The date row is formatted separately and
 * registered through trackTextViews. Every other row is linked to its item through
 * registerItemText.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils
import app.binding.TakePhotoWatermarkBinding
import app.binding.WatermarkPaddingBinding

/**
 * 带有水印信息列表的布局
 */
class WatermarkInfoListView @JvmOverloads constructor(
    context: Context,
    key: String,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WatermarkView2(context, attrs, defStyleAttr) {

    override fun createBinding(): TakePhotoWatermarkBinding {
        // The layout is attached to this view at once, and the binding is returned to the
        // superclass.
        val binding = TakePhotoWatermarkBinding.inflate(LayoutInflater.from(context), this, true)
        return binding
    }

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)

        // The superclass keeps the binding returned by createBinding, so this cast holds.
        val binding = binding as TakePhotoWatermarkBinding

        // Clearing first keeps repeated setData calls from stacking duplicate rows.
        binding.contentLayout.removeAllViews()


        val sortedItemList = WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.FLOW)

        sortedItemList.forEach { info ->
            if (info.isShow) {
                // Each row is inflated already attached to contentLayout.
                val inflate =
                    WatermarkPaddingBinding.inflate(
                        LayoutInflater.from(context),
                        binding.contentLayout,
                        true
                    )
                if (info == waterMarkInfo.dateTime) {
                    val tvValue = inflate.tvValue
                    // With no edit value, the text comes from DateFormatHelper and no edit value
                    // is given; otherwise the date and time edit values are joined with a space,
                    // e.g. "2026.11.08 09:41".
                    if (TextUtils.isEmpty(info.editValue)) {
                        val displayValues = DateFormatHelper.getDisplayValues(info)
                        setLabeledText(
                            tvValue,
                            info.name,
                            displayValues.joined, null
                        )
                    } else {
                        setLabeledText(
                            tvValue,
                            info.name,
                            info.editValue + " " + info.editValue2,
                            info.editValue + " " + info.editValue2
                        )
                    }
                    trackTextViews(inflate.tvValue)
                    // Skips the generic row setup below for the date item.
                    return@forEach
                }
                val tvValue = inflate.tvValue
                setLabeledText(tvValue, info.name, info.value, info.editValue)
                registerItemText(inflate.tvValue, info)
            }
        }

        // The container is hidden when every item is hidden.
        if (binding.contentLayout.childCount == 0) {
            binding.contentLayout.visibility = GONE
        } else {
            binding.contentLayout.visibility = VISIBLE
        }

    }
}
