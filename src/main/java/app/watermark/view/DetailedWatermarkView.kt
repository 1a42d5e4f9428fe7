/*
 * Renders a detailed watermark: a header with title and time/date, a content list mixing
 * name–value rows with supplemental items, a footer list and a remark line. setData calls the
 * parent first, then rebuilds each container from scratch, sets visibility from what ended up
 * inside it, and tags text views with roles through markTextRole. Sorted flow rows are appended
 * before supplemental items are inserted at their own indexes, so those indexes count the flow
 * rows already present. The remark falls back from editValue to value to a fixed prompt string.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import app.binding.WatermarkFooterBinding
import app.binding.WatermarkTimeBinding
import app.binding.WatermarkWuyeItemBinding
import androidx.core.math.MathUtils
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.DimenUtils
import com.braviro.photo.watermark_camera.utils.CustomWatermarkPlacement
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup
import com.braviro.photo.watermark_camera.utils.WatermarkTextRole

class DetailedWatermarkView(
    context: Context,
    key: String,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WatermarkView2(context, attrs, defStyleAttr) {
    override fun createBinding() = WatermarkTimeBinding.inflate(LayoutInflater.from(context), this, true)

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        // The cast relies on createBinding having inflated WatermarkTimeBinding.
        val binding = binding as WatermarkTimeBinding

        setTextWithColorTarget(binding.titleText, waterMarkInfo.title?.value, waterMarkInfo.title?.editValue)
        val displayValues = DateFormatHelper.getDisplayValues(waterMarkInfo.dateTime)
        binding.timeText1.text = displayValues.time
        binding.timeText2.text = displayValues.date
        markTextRole(WatermarkTextRole.EMPHASIS, binding.timeText1)
        markTextRole(WatermarkTextRole.SECONDARY, binding.timeText2)
        // Each time row needs the dateTime flag and its own non-blank string; the date row gets
        // the SECONDARY role while time gets EMPHASIS.
        setVisibleFlag(binding.timeText1, (waterMarkInfo.dateTime?.isShow == true) && displayValues.time.isNotBlank())
        setVisibleFlag(binding.timeText2, (waterMarkInfo.dateTime?.isShow == true) && displayValues.date.isNotBlank())
        setVisibleFlag(binding.titleText, waterMarkInfo.title?.isShow == true)

        // The block is shown when the flag is set and at least one of the two strings is
        // non-blank.
        setVisibleFlag(binding.timeLayout, (waterMarkInfo.dateTime?.isShow == true) && (displayValues.date.isNotBlank() || displayValues.time.isNotBlank()))
        // Depends only on both flags, not on the strings, so dateTime shown with both strings
        // blank hides timeLayout yet still shows this divider.
        setVisibleFlag(binding.topDivider, (waterMarkInfo.dateTime?.isShow == true) && waterMarkInfo.title?.isShow == true)

        // Add content items
        binding.contentLayout.removeAllViews()
        // 预览用的px单位
        val maxWidthPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            150f, // 在 mdpi 分辨率下的 dp 值
            resources.displayMetrics
        ).toInt()
        // Flow rows are appended in sorted order; hidden items are skipped and, unlike the compact
        // layout, the name gets no colon.
        WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.FLOW).forEach {
            if (it.isShow) {
                val itemBinding = WatermarkWuyeItemBinding.inflate(
                    LayoutInflater.from(context),
                    binding.contentLayout,
                    true
                )
                // maxWidthPx is 150dp in pixels for the current density, e.g. 450px at density
                // 3.0, capping each value's width.
                itemBinding.tvValue.maxWidth = maxWidthPx
                setPairText(
                    itemBinding.tvName,
                    itemBinding.tvValue,
                    it.name.toString(),
                    it.value,
                    it.editValue
                )
                registerPairItem(itemBinding.tvName, itemBinding.tvValue, it, it.name.toString())
            }
        }
        // Inflated detached so each supplemental item can be inserted at its own position instead
        // of appended.
        getSupplementalItems(waterMarkInfo, CustomWatermarkPlacement.CONTENT).forEach { placed ->
            val item = placed.item
            val itemBinding = WatermarkWuyeItemBinding.inflate(
                LayoutInflater.from(context),
                binding.contentLayout,
                false
            )
            itemBinding.tvValue.maxWidth = maxWidthPx
            setTextWithCustomItem(itemBinding.tvName, itemBinding.tvValue, item)
            // Clamping keeps the index within 0..childCount, e.g. index 7 with 3 children lands at
            // 3 and a negative index at 0; each insertion shifts the later ones.
            binding.contentLayout.addView(
                itemBinding.root,
                MathUtils.clamp(placed.index, 0, binding.contentLayout.childCount)
            )
        }
        // 当有内容展示时，才显示分割线和设置contentLayout的padding
        if (binding.contentLayout.childCount != 0) {
            // The 4dp top and bottom padding is applied only when the list has children.
            binding.contentLayout.visibility = View.VISIBLE
            binding.divider.visibility = View.VISIBLE
            binding.contentLayout.setPadding(
                0, DimenUtils.dpToPxInt(context, 4), 0,
                DimenUtils.dpToPxInt(context, 4)
            )
        } else {
            // 否则去除分割线
            binding.contentLayout.setPadding(0, 0, 0, 0)
            // INVISIBLE keeps the list's layout space while GONE removes the divider's entirely.
            binding.contentLayout.visibility = View.INVISIBLE
            binding.divider.visibility = View.GONE
        }

        // Add bottom items
        binding.bottomLayout.removeAllViews()
        // Footer items use the same detached-inflate and clamped-index insertion, with
        // setTextWithItem instead of the custom-item variant.
        getSupplementalItems(waterMarkInfo, CustomWatermarkPlacement.FOOTER).forEach { placed ->
            val item = placed.item
            val footerBinding = WatermarkFooterBinding.inflate(
                LayoutInflater.from(context),
                binding.bottomLayout,
                false
            )
            setTextWithItem(footerBinding.text, item)
            binding.bottomLayout.addView(
                footerBinding.root,
                MathUtils.clamp(placed.index, 0, binding.bottomLayout.childCount)
            )
        }

        // An empty footer is hidden.
        binding.bottomLayout.isVisible = binding.bottomLayout.childCount != 0

        // Remark
        if (waterMarkInfo.remark?.isShow == true) {
            binding.remarkText.visibility = View.VISIBLE
            // TextUtils.isEmpty treats null as empty, so a non-empty editValue wins, then value,
            // then the fixed prompt string.
            if (TextUtils.isEmpty(waterMarkInfo.remark?.editValue)) {
                val remark = waterMarkInfo.remark?.value
                binding.remarkText.text = if (TextUtils.isEmpty(remark)) "点击输入内容" else remark
            } else {
                binding.remarkText.text = waterMarkInfo.remark?.editValue
            }
            // The PRIMARY role is tagged only when the remark is shown.
            markTextRole(WatermarkTextRole.PRIMARY, binding.remarkText)
        } else {
            binding.remarkText.visibility = View.GONE
        }
    }
}
