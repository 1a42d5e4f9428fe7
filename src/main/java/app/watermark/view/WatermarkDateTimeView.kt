/*
 * Fills a date-time sign watermark from a BaseWatermarkInfo. createBinding inflates the layout
 * that setData later casts back to WatermarkXjSignBinding, so both must use the same binding type.
 * setData splits the formatted date-time into time, date and weekday texts, then fills the
 * location row, then rebuilds contentLayout from visible FLOW items followed by supplemental
 * CONTENT items. Each call clears and re-inflates the rows, so repeated calls do not stack
 * duplicates.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.binding.WatermarkItemXjSignBinding
import app.binding.WatermarkXjSignBinding
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.CustomWatermarkPlacement
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup
import androidx.core.math.MathUtils

class WatermarkDateTimeView : WatermarkView2 {

    // The key is accepted for the caller's signature but not passed on to the base view.
    constructor(context: Context, key: String, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    override fun createBinding(): WatermarkXjSignBinding {
        return WatermarkXjSignBinding.inflate(LayoutInflater.from(context), this, true)
    }

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val binding = binding as WatermarkXjSignBinding

        val dateTimeState = DateFormatHelper.getDisplayValues(waterMarkInfo.dateTime)
        // The date text holds the date and the weekday separated by the first space.
        val dateParts = dateTimeState.date.split(" ", limit = 2)
        binding.timeText.text = dateTimeState.time
        binding.dateText.text = dateParts.getOrNull(0).orEmpty()
        binding.weekText.text = dateParts.getOrNull(1).orEmpty()
        trackTextViews(binding.timeText, binding.dateText, binding.weekText)

        val dateTimeVisible = waterMarkInfo.dateTime?.isShow == true
        val timeVisible = dateTimeVisible && dateTimeState.time.isNotBlank()
        val dateVisible = dateTimeVisible && dateTimeState.date.isNotBlank()
        // The weekday can only show when the date shows. The divider and the outer time layout are
        // derived from the time and date flags, so a hidden date-time item hides all five views.
        val weekVisible = dateVisible && binding.weekText.text.isNotBlank()

        setVisibleFlag(binding.timeText, timeVisible)
        setVisibleFlag(binding.dateText, dateVisible)
        setVisibleFlag(binding.weekText, weekVisible)
        setVisibleFlag(binding.dateTimeDivider, timeVisible && dateVisible)
        setVisibleFlag(binding.timeLayout, timeVisible || dateVisible)

        setVisibleFlag(binding.locationLayout, waterMarkInfo.location?.isShow == true)
        setTextWithColorTarget(binding.locationText, waterMarkInfo.location?.value, waterMarkInfo.location?.editValue)
        registerItemText(binding.locationText, waterMarkInfo.location)

        binding.contentLayout.removeAllViews()
        // Hidden items are skipped. Each visible item gets its own row with a colon appended to
        // its name, both on screen and in the name passed to registerPairItem.
        WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.FLOW).forEach { item ->
            if (!item.isShow) {
                return@forEach
            }
            val itemBinding = WatermarkItemXjSignBinding.inflate(LayoutInflater.from(context), binding.contentLayout, true)
            setPairText(itemBinding.tvName, itemBinding.tvValue, "${item.name}:", item.value, item.editValue)
            registerPairItem(itemBinding.tvName, itemBinding.tvValue, item, item.name + ":")
        }

        // Custom items are inserted at their stored position, clamped to the current child range.
        getSupplementalItems(waterMarkInfo, CustomWatermarkPlacement.CONTENT).forEach { entry ->
            val item = entry.item
            // The row is inflated unattached so that addView below can place it at a chosen index
            // instead of appending it.
            val itemBinding = WatermarkItemXjSignBinding.inflate(LayoutInflater.from(context), binding.contentLayout, false)
            setTextWithCustomItem(itemBinding.tvName, itemBinding.tvValue, item, true)
            // The clamp counts rows already present, including the FLOW rows. With 3 children, an
            // index of 5 appends at 3, and a negative index goes to 0.
            binding.contentLayout.addView(
                itemBinding.root,
                MathUtils.clamp(entry.index, 0, binding.contentLayout.childCount)
            )
        }

        // The content block collapses to GONE when neither loop added a row.
        if (binding.contentLayout.childCount != 0) {
            binding.contentLayout.visibility = View.VISIBLE
        } else {
            binding.contentLayout.visibility = View.GONE
        }
    }
}
