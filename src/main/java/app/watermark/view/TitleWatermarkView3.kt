/*
 * Renders a signed watermark: an optional title above a time block, then one rebuilt column
 * holding the location row, the date row and the visible FLOW items, in that order. setData
 * chooses the time block's background from whether the title is shown, so the two pieces read as
 * one card. Subclasses call this method first and then restyle the result, which relies on the
 * binding type that createBinding returns.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.binding.WatermarkCustomizeSignBinding
import app.binding.WatermarkPaddingBinding
import app.resources.DrawableRes
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils

open class TitleWatermarkView3(
    context: Context, key: String, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WatermarkView2(context, attrs, defStyleAttr) {

    override fun createBinding(): WatermarkCustomizeSignBinding =
        WatermarkCustomizeSignBinding.inflate(LayoutInflater.from(context), this, true)

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val b = binding as WatermarkCustomizeSignBinding
        val displayValues = DateFormatHelper.getDisplayValues(waterMarkInfo.dateTime)
        val title = waterMarkInfo.title
        // When the title is shown, the time block uses a background rounded only at the bottom so
        // it joins the title above. Without a title it uses a fully rounded one.
        if (title?.isShow == true) {
            b.titleText.visibility = View.VISIBLE
            b.timeText.setBackgroundResource(DrawableRes.white_8_bottom_corner_bg)
            setTextWithColorTarget(b.titleText, title.value, title.editValue)
        } else {
            b.titleText.visibility = View.GONE
            b.timeText.setBackgroundResource(DrawableRes.white_8_corner_bg)
        }
        b.timeText.text = displayValues.time
        trackTextViews(b.timeText)
        // The time row is passed as visible only when dateTime is shown and the formatted time is
        // non-blank; a null dateTime counts as hidden.
        setVisibleFlag(b.timeText, waterMarkInfo.dateTime?.isShow == true && displayValues.time.isNotBlank())

        //地址
        b.contentLayout.removeAllViews()
        // The location row is added first, so it always leads the column when shown.
        waterMarkInfo.location?.let { location ->
            if (location.isShow) {
                val centerTextView = WatermarkPaddingBinding.inflate(
                    LayoutInflater.from(context), b.contentLayout, true
                )
                setTextWithColorTarget(centerTextView.tvValue, location.value, location.editValue)
                registerItemText(centerTextView.tvValue, location)
            }
        }
        //日期排在地址下边
        waterMarkInfo.dateTime?.let { dateTime ->
            if (dateTime.isShow && displayValues.date.isNotBlank()) {
                val dateTimeTextView = WatermarkPaddingBinding.inflate(
                    LayoutInflater.from(context), b.contentLayout, true
                )
                dateTimeTextView.tvValue.text = displayValues.date
                trackTextViews(dateTimeTextView.tvValue)
            }
        }
        //根据配置巡展sheet
        val items =
            WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.FLOW).filter { it.isShow }
        // The remaining rows follow in the sorted FLOW order, with only visible items kept.
        for (item in items) {
            val contentBinding = WatermarkPaddingBinding.inflate(
                LayoutInflater.from(context), b.contentLayout, true
            )
            setTextWithColorTarget(contentBinding.tvValue, item.value, item.editValue)
            // Identity check: the remark row is filled but left unregistered.
            if (item !== waterMarkInfo.remark) {
                registerItemText(contentBinding.tvValue, item)
            }
        }
        // Hides the column when the location, date and items all produced no rows.
        if (b.contentLayout.childCount == 0) {
            b.contentLayout.visibility = View.GONE
        } else {
            b.contentLayout.visibility = View.VISIBLE
        }
    }
}
