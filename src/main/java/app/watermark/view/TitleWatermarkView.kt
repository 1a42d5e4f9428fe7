/*
 * Renders a title watermark made of a big title, an optional small title, separate time and date
 * texts, and a flow list of labeled values. setData binds the titles and date values first. It
 * then works out whether the title row, divider and split text show from the visibility already
 * set on the title views, so those steps must stay in that order. The flow list is rebuilt from
 * the ordered FLOW items on every call, each value is capped at 200dp wide, and the list is hidden
 * when empty.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.core.view.isVisible
import app.binding.WatermarkPaddingBinding
import app.binding.WatermarkZhiQinXlBinding
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup

class TitleWatermarkView @JvmOverloads constructor(
    context: Context,
    key: String,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WatermarkView2(context, attrs, defStyleAttr) {

    override fun createBinding(): WatermarkZhiQinXlBinding {
        return WatermarkZhiQinXlBinding.inflate(LayoutInflater.from(context), this, true)
    }

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val viewBinding = binding as WatermarkZhiQinXlBinding

        // The big title's text is always bound; whether it shows is decided later from
        // bigTitle.isShow.
        setTextWithColorTarget(viewBinding.bigTitleText, waterMarkInfo.bigTitle?.value, waterMarkInfo.bigTitle?.editValue)

        val smallTitle = waterMarkInfo.smallTitle
        if (smallTitle?.isShow == true) {
            setTextWithColorTarget(viewBinding.smallTitleText, smallTitle.value, smallTitle.editValue)
            viewBinding.smallTitleText.isVisible = true
        } else {
            viewBinding.smallTitleText.isVisible = false
        }

        // Time and date come from one call. Each is shown only when dateTime is shown and that
        // part is non-blank, so a format without a time part hides just the time text.
        val dateValues = DateFormatHelper.getDisplayValues(waterMarkInfo.dateTime)
        viewBinding.timeText.text = dateValues.time
        viewBinding.dateText.text = dateValues.date
        trackTextViews(viewBinding.timeText, viewBinding.dateText)

        setVisibleFlag(
            viewBinding.timeText,
            waterMarkInfo.dateTime?.isShow == true && dateValues.time.isNotBlank()
        )
        setVisibleFlag(
            viewBinding.dateText,
            waterMarkInfo.dateTime?.isShow == true && dateValues.date.isNotBlank()
        )

        setVisibleFlag(viewBinding.bigTitleText, waterMarkInfo.bigTitle?.isShow)

        // This must follow the big- and small-title visibility updates, since it reads their
        // resulting isVisible.
        setVisibleFlag(
            viewBinding.titleLayout,
            viewBinding.bigTitleText.isVisible || viewBinding.smallTitleText.isVisible
        )
        // The divider shows only when dateTime is flagged shown and the title row is visible.
        setVisibleFlag(
            viewBinding.dividerLine,
            waterMarkInfo.dateTime?.isShow == true && viewBinding.titleLayout.isVisible
        )

        // The split text shows only when both titles are visible.
        setVisibleFlag(
            viewBinding.splitText,
            viewBinding.bigTitleText.isVisible && viewBinding.smallTitleText.isVisible
        )

        viewBinding.contentLayout.removeAllViews()
        // 200dp is converted to pixels for the current density (600px at density 3.0) once,
        // outside the loop.
        val maxValueWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            200f,
            resources.displayMetrics
        ).toInt()
        WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.FLOW).forEach { item ->
            if (!item.isShow) return@forEach
            val itemBinding = WatermarkPaddingBinding.inflate(
                LayoutInflater.from(context),
                viewBinding.contentLayout,
                true
            )
            itemBinding.tvValue.maxWidth = maxValueWidth
            setLabeledText(itemBinding.tvValue, item.name, item.value, item.editValue)
            registerItemText(itemBinding.tvValue, item)
        }
        // The list is hidden when no FLOW item was shown.
        viewBinding.contentLayout.isVisible = viewBinding.contentLayout.childCount != 0
    }
}
