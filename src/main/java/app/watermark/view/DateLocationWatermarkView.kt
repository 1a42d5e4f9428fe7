/*
 * Builds a watermark with a time headline and a stack of rows for date, location, coordinates,
 * altitude, weather and remark. Each row is added only when its item's isShow is true. setData
 * first hands the info to the base class, then empties contentLayout and rebuilds it from scratch,
 * so calling it again replaces the rows instead of adding to them. The rows always appear in the
 * fixed order of the if blocks below. contentLayout is then shown or collapsed depending on
 * whether any row was added.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.binding.WatermarkPaddingBinding
import app.binding.WatermarkWorkTimeLayoutBinding
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.DateFormatHelper

class DateLocationWatermarkView @JvmOverloads constructor(
    context: Context,
    key: String,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : WatermarkView2(context, attrs, defStyleAttr) {
    /**
     * Inflates the layout with this view as parent and attaches it right away, so no separate
     * addView is needed.
     */
    override fun createBinding(): WatermarkWorkTimeLayoutBinding = WatermarkWorkTimeLayoutBinding.inflate(
        LayoutInflater.from(context),
        this,
        true,
    )

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        // Smart-casts binding so the typed views below can be reached; a binding of any other type
        // throws ClassCastException here.
        binding as WatermarkWorkTimeLayoutBinding
        // Time and date both come from one DateFormatHelper result, so the headline and the date
        // row always reflect the same dateTime item.
        val displayTime = DateFormatHelper.getDisplayValues(waterMarkInfo.dateTime)

        binding.tvTime.setText(displayTime.time)
        trackTextViews(binding.tvTime)
        // The title shows only when dateTime is shown and the formatted time is non-blank; isShow
        // true with a blank time still hides it.
        setVisibleFlag(
            binding.titleLayout,
            waterMarkInfo.dateTime?.isShow == true && displayTime.time.isNotBlank(),
        )

        // Removing the old rows first keeps repeated setData calls from stacking duplicate rows.
        binding.contentLayout.removeAllViews()
        // Uses the same dateTime isShow flag as the headline but checks the date text separately,
        // so the time can show while the date row is skipped.
        if(waterMarkInfo.dateTime?.isShow == true && displayTime.date.isNotBlank()){
            val itemBinding = WatermarkPaddingBinding.inflate(LayoutInflater.from(context),
                binding.contentLayout, true)
            itemBinding.tvValue.text = displayTime.date
            trackTextViews(itemBinding.tvValue)
        }
        if (waterMarkInfo?.location?.isShow == true) {
            val itemBinding = WatermarkPaddingBinding.inflate(
                LayoutInflater.from(context),
                binding.contentLayout,
                true,
            )
            // Both value and editValue go to setTextWithColorTarget, and registerItemText then
            // links the new TextView to its item.
            setTextWithColorTarget(itemBinding.tvValue, waterMarkInfo.location?.value, waterMarkInfo.location?.editValue)
            registerItemText(itemBinding.tvValue, waterMarkInfo.location)
        }
        if (waterMarkInfo?.latitudeLongitude?.isShow == true) {
            val itemBinding = WatermarkPaddingBinding.inflate(
                LayoutInflater.from(context),
                binding.contentLayout,
                true,
            )
            setTextWithColorTarget(itemBinding.tvValue, waterMarkInfo.latitudeLongitude?.value, waterMarkInfo.latitudeLongitude?.editValue)
            registerItemText(itemBinding.tvValue, waterMarkInfo.latitudeLongitude)
        }
        if (waterMarkInfo.altitude?.isShow == true) {
            val itemBinding = WatermarkPaddingBinding.inflate(
                LayoutInflater.from(context),
                binding.contentLayout,
                true,
            )
            setTextWithColorTarget(itemBinding.tvValue, waterMarkInfo.altitude?.value, waterMarkInfo.altitude?.editValue)
            registerItemText(itemBinding.tvValue, waterMarkInfo.altitude)
        }
        if (waterMarkInfo.weather?.isShow == true) {
            val itemBinding = WatermarkPaddingBinding.inflate(
                LayoutInflater.from(context),
                binding.contentLayout,
                true,
            )
            setTextWithColorTarget(itemBinding.tvValue, waterMarkInfo.weather?.value, waterMarkInfo.weather?.editValue)
            registerItemText(itemBinding.tvValue, waterMarkInfo.weather)
        }
        // The remark row is inflated inline and only given its text; unlike the rows above it is
        // not passed to registerItemText.
        if (waterMarkInfo.remark?.isShow == true) {
            setTextWithColorTarget(
                WatermarkPaddingBinding.inflate(
                    LayoutInflater.from(context),
                    binding.contentLayout,
                    true,
                ).tvValue,
                waterMarkInfo.remark?.value, waterMarkInfo.remark?.editValue,
            )

        }
        // With no rows added, for example when every item is hidden, the container becomes GONE
        // and takes no space.
        if (binding.contentLayout.childCount != 0) {
            binding.contentLayout.visibility = View.VISIBLE
        } else {
            binding.contentLayout.visibility = View.GONE
        }
    }
}
