/*
 * Watermark view that shows the calendar field as a zero-padded month and day, split around "月".
 * setData first runs the base binding and then fills the two text views. It then tags the month as
 * SECONDARY and the day as EMPHASIS, and ties both visibilities to the calendar field's isShow.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import app.binding.CalendarBinding
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.WatermarkTextRole

internal class CalendarWatermarkView(
    context: Context,
    pageKey: String,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WatermarkView2(context, attrs, defStyleAttr) {

    override fun createBinding(): CalendarBinding {
        return CalendarBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * editValue wins; value is used only when editValue is null or empty.
     */
    private fun setCalendar(waterMarkInfo: BaseWatermarkInfo) {
        var calendar = waterMarkInfo.calendar?.editValue
        var week = waterMarkInfo.calendar?.value
        if (TextUtils.isEmpty(calendar)) {
            calendar = week
        }
        val binding = binding as CalendarBinding
        // Text without "月" returns early and leaves the previous month and day text unchanged.
        // When the text is null, arr is empty, so nothing changes either.
        if (calendar!=null&&!calendar.contains("月"))
        {
            return
        }
        val arr = calendar?.split("月")?: emptyList()
        // Only text with exactly one "月" is parsed. Example: "3 月 5" gives "3 " and " 5"; spaces
        // are removed, so the views show "03月" and "05". A parse failure is swallowed and leaves
        // the old text.
        if (arr.size == 2) {
            try {
                var month=arr[0].replace(" ","").toInt()
                var day=arr[1].replace(" ","").toInt()
                var monthStr=month.toString()
                var dayStr=day.toString()
                if (month<10)//小于10时补0
                    monthStr="0${monthStr}"
                if (day<10)
                    dayStr="0${dayStr}"
                binding.month.text=monthStr + "月"
                binding.day.text=dayStr
            }catch (e:Exception)
            {
            }

        }
    }

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val binding = binding as CalendarBinding
        setCalendar(waterMarkInfo)
        markTextRole(WatermarkTextRole.SECONDARY, binding.month)
        markTextRole(WatermarkTextRole.EMPHASIS, binding.day)
        setVisibleFlag(binding.month, waterMarkInfo.calendar?.isShow)
        setVisibleFlag(binding.day, waterMarkInfo.calendar?.isShow)
    }


}
