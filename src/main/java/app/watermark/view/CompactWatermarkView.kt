/*
 * Renders a compact watermark: a title, a middle block holding time/date and location, then a list
 * of name–value rows, with a line between the middle block and the list. setData first calls the
 * parent, then fills each section and sets each container's visibility from what its children
 * ended up as. Text views go to inherited helpers (trackTextViews, registerItemText,
 * registerPairItem). Container checks read the visibility left by earlier steps, so the order of
 * steps inside setData matters.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import app.binding.WatermarkItemBinding
import app.binding.WatermarkItemNamePaddingBottom4LayoutBinding
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup

class CompactWatermarkView(
    context: Context,
    key: String,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WatermarkView2(context, attrs, defStyleAttr) {
    /**
     * Inflated attached to this view; setData later casts the inherited binding back to
     * WatermarkItemBinding, so the two must stay the same type.
     */
    override fun createBinding() = WatermarkItemBinding.inflate(LayoutInflater.from(context), this, true)

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val binding = binding as WatermarkItemBinding
        setTextWithColorTarget(binding.tvTitle, waterMarkInfo.title?.value, waterMarkInfo.title?.editValue)
        setVisibleFlag(binding.tvTitle, waterMarkInfo.title?.isShow == true)

        // Time and date come back as separate strings, either of which may be blank.
        val displayValues = DateFormatHelper.getDisplayValues(waterMarkInfo.dateTime)
        binding.tvTime1.text = displayValues.time
        binding.tvTime2.text = displayValues.date
        trackTextViews(binding.tvTime1, binding.tvTime2)
        val hasDateOrTime = displayValues.date.isNotBlank() || displayValues.time.isNotBlank()
        // The block needs both the dateTime flag and at least one non-blank string, e.g. time
        // "09:30" with a blank date shows the block and tvTime1 but hides tvTime2.
        setVisibleFlag(binding.timeLayout, (waterMarkInfo.dateTime?.isShow == true) && hasDateOrTime)
        setVisibleFlag(binding.tvTime1, displayValues.time.isNotBlank())
        setVisibleFlag(binding.tvTime2, displayValues.date.isNotBlank())

        setVisibleFlag(binding.locationLayout, waterMarkInfo.location?.isShow == true)
        // Location text is set and registered only when the item is flagged shown.
        if (waterMarkInfo.location?.isShow == true) {
            setTextWithColorTarget(binding.tvLocation, waterMarkInfo.location?.value, waterMarkInfo.location?.editValue)
            trackTextViews(binding.tvLocation)
            registerItemText(binding.tvLocation, waterMarkInfo.location)
        }
        // Show middle layout if time or location is visible
        setVisibleFlag(binding.middleLayout, binding.timeLayout.visibility == View.VISIBLE || binding.locationLayout.visibility == View.VISIBLE)

        // Fill contentLayout with the shown flow items
        binding.contentLayout.removeAllViews()
        // Rows from an earlier setData were just removed, so repeated calls do not stack
        // duplicates; items come in the order getSortedItems gives for the FLOW group.
        WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.FLOW)
            .forEach {
                // Hidden items add no row, so if every item is hidden the list ends up empty and
                // both the list and the line below are hidden.
                if (it.isShow) {
                    // Attaching on inflate appends each row immediately, keeping the sorted order.
                    val nameValuePairBinding = WatermarkItemNamePaddingBottom4LayoutBinding.inflate(LayoutInflater.from(context), binding.contentLayout, true)
                    setPairText(
                        nameValuePairBinding.tvName,
                        nameValuePairBinding.tvValue,
                        it.name + ":",
                        it.value,
                        it.editValue
                    )
                    // The name is passed with the same trailing colon as displayed, e.g. "Weather"
                    // becomes "Weather:".
                    registerPairItem(
                        nameValuePairBinding.tvName,
                        nameValuePairBinding.tvValue,
                        it,
                        it.name + ":"
                    )
                }
            }

        // Show contentLayout if it has children
        binding.contentLayout.isVisible = binding.contentLayout.childCount != 0
        // Show line only if both contentLayout and middleLayout are visible
        setVisibleFlag(binding.line, binding.contentLayout.isVisible && binding.middleLayout.isVisible)
    }
}
