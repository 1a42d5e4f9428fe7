/*
 * Renders a title over a flowing list of name-value rows. setData sets the title, then clears
 * contentLayout and adds one row per visible FLOW item. The info's own date-time item gets a
 * value-only row, and every other item gets a "name:" plus value row. The list is hidden when
 * nothing was added.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.binding.WatermarkItemNamePaddingBottom4LayoutBinding
import app.binding.WatermarkPaddingBinding
import app.binding.WatermarkTitleLayout
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup

class WatermarkFlowView : WatermarkView2 {

    // The key is accepted for the caller's signature but not passed on to the base view.
    constructor(context: Context, key: String, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    override fun createBinding(): WatermarkTitleLayout {
        return WatermarkTitleLayout.inflate(LayoutInflater.from(context), this, true)
    }

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val binding = binding as WatermarkTitleLayout

        val title = waterMarkInfo.title
        setTextWithColorTarget(binding.tvTitle, title?.value, title?.editValue)
        // The title block shows only when a title exists and its isShow is true. Its text is set
        // even while it is hidden.
        setVisibleFlag(binding.titleLayout, title != null && title.isShow)

        binding.contentLayout.removeAllViews()
        WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.FLOW).forEach { item ->
            if (!item.isShow) {
                return@forEach
            }
            // Equality with the info's dateTime picks out the date-time item. It shows only the
            // joined formatted value, with no name label, and is not registered as a pair item.
            if (item == waterMarkInfo.dateTime) {
                val itemBinding = WatermarkPaddingBinding.inflate(LayoutInflater.from(context), binding.contentLayout, true)
                itemBinding.tvValue.text = DateFormatHelper.getDisplayValues(item).joined
                trackTextViews(itemBinding.tvValue)
                return@forEach
            }
            val itemBinding = WatermarkItemNamePaddingBottom4LayoutBinding.inflate(LayoutInflater.from(context), binding.contentLayout, true)
            setPairText(itemBinding.tvName, itemBinding.tvValue, "${item.name}:", item.value, item.editValue)
            // The colon suffix is also passed as the registered name so that it matches the
            // displayed label.
            registerPairItem(itemBinding.tvName, itemBinding.tvValue, item, item.name + ":")
        }

        if (binding.contentLayout.childCount != 0) {
            binding.contentLayout.visibility = View.VISIBLE
        } else {
            binding.contentLayout.visibility = View.GONE
        }
    }
}
