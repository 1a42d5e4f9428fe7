/*
 * Renders a watermark with a top block of time, date, week and weather, an optional address line,
 * and a list of rows for the shown FLOW items. setData first lets WatermarkView2 run, then splits
 * the formatted date into date and week parts and chooses among three weather arrangements based
 * on the date and weather show flags. It then rebuilds contentLayout from scratch on each call,
 * adding one inflated row per visible sorted item.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.binding.TimeAddressWatermarkBinding
import app.binding.WatermarkPaddingBinding
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils

//天气、日期
open class DateWeatherWatermarkView(
    context: Context, key: String, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WatermarkView2(context, attrs, defStyleAttr) {

    /**
     * The layout is inflated and attached to this view, and setData casts binding back to this
     * type.
     */
    override fun createBinding(): TimeAddressWatermarkBinding =
        TimeAddressWatermarkBinding.inflate(LayoutInflater.from(context), this, true)

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val b = binding as TimeAddressWatermarkBinding
        val displayValues = DateFormatHelper.getDisplayValues(waterMarkInfo.dateTime)
        // limit = 2 splits only at the first space, so "A B C" gives date "A" and week "B C"; a
        // date with no space leaves the week empty, and a blank date gives a single empty part.
        val dateParts = displayValues.date.split(" ", limit = 2)
        val hasTimeContent = displayValues.time.isNotBlank()
        val hasDateContent = displayValues.date.isNotBlank()
        val weekText = dateParts.getOrElse(1) { "" }
        // The week is tied to the date text, so it is hidden whenever the date text is blank, even
        // if the week part would have text.
        val showClockSection = hasDateContent
        b.tvTime.text = displayValues.time
        b.tvDate.text = dateParts.firstOrNull() ?: ""
        b.tvWeek.text = weekText
        trackTextViews(b.tvTime, b.tvDate, b.tvWeek)
        setVisibleFlag(b.tvTime, waterMarkInfo.dateTime?.isShow == true && hasTimeContent)
        setVisibleFlag(b.tvDate, waterMarkInfo.dateTime?.isShow == true && hasDateContent)
        setVisibleFlag(b.tvWeek, waterMarkInfo.dateTime?.isShow == true && showClockSection && b.tvWeek.text.isNotBlank())
        //天气
        setTextWithColorTarget(
            b.tvWeather, waterMarkInfo.weather?.value, waterMarkInfo.weather?.editValue
        )
        setTextWithColorTarget(
            b.tvOnlyWeather, waterMarkInfo.weather?.value, waterMarkInfo.weather?.editValue
        )
        registerItemText(b.tvWeather, waterMarkInfo.weather)
        registerItemText(b.tvOnlyWeather, waterMarkInfo.weather)
        // Default arrangement: top block and inline weather shown, standalone weather hidden; the
        // branches below adjust it. A null dateTime or weather makes each "== false" test fail, so
        // such cases fall to the final branch.
        b.tvOnlyWeather.visibility = View.GONE
        b.topLayout.visibility = View.VISIBLE
        b.tvWeather.visibility = View.VISIBLE
        // Date shown but weather hidden: the inline weather is removed. Date hidden but weather
        // shown: the top block goes and the standalone weather replaces it. Both hidden: the top
        // block goes.
        if (waterMarkInfo.dateTime?.isShow == true && waterMarkInfo.weather?.isShow == false) {
            b.tvWeather.visibility = View.GONE
        } else if (waterMarkInfo.dateTime?.isShow == false && waterMarkInfo.weather?.isShow == true) {
            b.tvOnlyWeather.visibility = View.VISIBLE
            b.topLayout.visibility = View.GONE
        } else if (waterMarkInfo.dateTime?.isShow == false && waterMarkInfo.weather?.isShow == false) {
            b.topLayout.visibility = View.GONE
        } else {
            b.tvWeather.visibility = View.VISIBLE
        }
        // Example: with the date shown, time "10:00", date text blank and weather hidden, this is
        // false and no separator is shown; if weather is shown instead, it is true.
        val showBottomLine = waterMarkInfo.dateTime?.isShow == true && hasTimeContent &&
                (hasDateContent || waterMarkInfo.weather?.isShow == true)
        setVisibleFlag(b.line, showBottomLine)
        //地址
        b.contentLayout.removeAllViews()
        val location = waterMarkInfo.location
        if (location != null && location.isShow) {
            b.tvAddress.visibility = View.VISIBLE
            setTextWithColorTarget(b.tvAddress, location.value, location.editValue)
            registerItemText(b.tvAddress, location)
        } else {
            b.tvAddress.visibility = View.GONE
        }
        //根据配置巡展sheet
        val items =
            WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.FLOW).filter { it.isShow }
        // Each visible FLOW item, in sorted order, gets its own inflated row attached to
        // contentLayout, with its name as a label.
        for (item in items) {
            val contentBinding = WatermarkPaddingBinding.inflate(
                LayoutInflater.from(context), b.contentLayout, true
            )
            val tv = contentBinding.tvValue
            setLabeledText(tv, item.name, item.value, item.editValue)
            // Identity check: the remark row gets its text but is not registered, while every
            // other item is.
            if (item !== waterMarkInfo.remark) {
                registerItemText(contentBinding.tvValue, item)
            }
        }
        // Hides the container when no item was visible, so an empty block takes no space.
        if (b.contentLayout.childCount == 0) {
            b.contentLayout.visibility = View.GONE
        } else {
            b.contentLayout.visibility = View.VISIBLE
        }
    }
}
