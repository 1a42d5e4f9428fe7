/*
 * Renders a watermark as a single vertical list, one inflated row per visible FLOW item in sorted
 * order. setData rebuilds contentLayout on every call. Each row is filled in one of two ways: the
 * dateTime item gets a joined formatted string, and every other item gets its own value. It also
 * trims the last row's bottom margin and caps the width of the location row.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.binding.WatermarkTimeLocationSimpleBinding
import app.binding.WatermarkTimeLocationSimpleBinding2
import app.resources.ColorRes
import app.resources.DimenRes
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.DimenUtils
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils

open class FlowWatermarkView(
    context: Context, key: String, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WatermarkView2(context, attrs, defStyleAttr) {

    override fun createBinding(): WatermarkTimeLocationSimpleBinding2 =
        WatermarkTimeLocationSimpleBinding2.inflate(LayoutInflater.from(context), this, true)

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val b = binding as WatermarkTimeLocationSimpleBinding2
        // Removes rows from any earlier setData so the list reflects only the current info.
        b.contentLayout.removeAllViews()
        val flowItems = WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.FLOW)
        val selectedItems = flowItems.filter { it.isShow }
        // The index is kept only to spot the last row for the margin change below.
        for ((i, item) in selectedItems.withIndex()) {
            val flowItem = WatermarkTimeLocationSimpleBinding.inflate(
                LayoutInflater.from(context), b.contentLayout, true
            )
            // Uses equality rather than identity. The date row shows DateFormatHelper's joined
            // text and is tracked but not registered as an item.
            if (item == waterMarkInfo.dateTime) {
                flowItem.valueText.text = DateFormatHelper.getDisplayValues(item).joined
                trackTextViews(flowItem.valueText)
            } else {
                setTextWithColorTarget(flowItem.valueText, item.value, item.editValue)
                registerItemText(flowItem.valueText, item)
                //限制地址宽度不超出屏幕
                if (item == waterMarkInfo.location) {
                    // Deferred with post, so the cap is set on a later pass of the UI thread. The
                    // cap is screen width minus refresh_layout_margin_end minus 5dp, converted to
                    // Int.
                    flowItem.valueText.post {
                        flowItem.valueText.maxWidth = (DimenUtils.getScreenWidth(context) -
                                context.resources.getDimension(DimenRes.refresh_layout_margin_end) - DimenUtils.dpToPxInt(context, 5)).toInt()
                    }
                }
            }
            // The last row has no bottom margin, so no gap trails the list. The cast assumes the
            // row's parent is a FrameLayout.
            if (i == selectedItems.size - 1) (flowItem.valueText.layoutParams as FrameLayout.LayoutParams).bottomMargin = 0
            flowItem.valueText.setHintTextColor(context.resources.getColor(ColorRes.white))
        }
        // With no visible items the container is hidden rather than left empty.
        if (b.contentLayout.childCount == 0) {
            b.contentLayout.visibility = View.GONE
        } else {
            b.contentLayout.visibility = View.VISIBLE
        }
    }

}
