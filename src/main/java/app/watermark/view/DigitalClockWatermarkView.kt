package app.watermark.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.binding.DigitalClockWatermarkBinding
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.WatermarkTextRole

/**
 * 数字时钟水印：大号时间压在暗色 "88:88" 底纹上，上方日期，备注夹在左右装饰之间，底部地点。
 */
class DigitalClockWatermarkView @JvmOverloads constructor(
    context: Context, key: String, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WatermarkView2(context, attrs, defStyleAttr) {

    override fun createBinding(): DigitalClockWatermarkBinding =
        DigitalClockWatermarkBinding.inflate(LayoutInflater.from(context), this, true)

    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val binding = binding as DigitalClockWatermarkBinding
        val dateTime = waterMarkInfo.dateTime
        val display = DateFormatHelper.getDisplayValues(dateTime)
        binding.tvTime.text = display.time
        binding.tvTimeTop.text = display.date
        // 底纹位数与时间一致，只显示暗色的 8
        binding.tvTimeBack.text = display.time.replace(Regex("\\d"), "8")
        markTextRole(WatermarkTextRole.EMPHASIS, binding.tvTime)
        markTextRole(WatermarkTextRole.SECONDARY, binding.tvTimeTop)
        setVisibleFlag(binding.timeLayout, dateTime?.isShow == true && display.time.isNotBlank())
        setVisibleFlag(binding.tvTimeTop, dateTime?.isShow == true && display.date.isNotBlank())

        val remark = waterMarkInfo.remark
        setTextWithColorTarget(binding.tvRemark, remark?.value, remark?.editValue)
        registerItemText(binding.tvRemark, remark)
        setVisibleFlag(binding.remarkLayout, remark?.isShow == true && !binding.tvRemark.text.isNullOrBlank())

        val location = waterMarkInfo.location
        setTextWithColorTarget(binding.tvLocation, location?.value, location?.editValue)
        registerItemText(binding.tvLocation, location)
        setVisibleFlag(binding.locationLayout, location?.isShow)
    }
}
