/*
 * Renders a watermark made of a brand image, a time, date and week block, and a vertical list of
 * name-value rows. setData first lets the base class apply the shared data, then rebuilds every
 * section from the given BaseWatermarkInfo on each call. The brand image shows only when pinPaiTu
 * is visible, is not in independent mode, and points to an existing file. Otherwise the empty
 * placeholder or nothing is shown. Rows come from the FLOW ordering group. Each row's views are
 * bound with setPairText or bindTextPair and then passed to registerPairItem.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.binding.WatermarkPinPaiBinding
import app.binding.WatermarkPinPaiItemBinding
import app.ui.DensityUtils
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils
import java.io.File

class BrandAndDateView(
    context: Context, key: String, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WatermarkView2(context, attrs, defStyleAttr) {

    override fun createBinding(): WatermarkPinPaiBinding {
        return WatermarkPinPaiBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * 绑定名称与值：名称后追加冒号；值为空且未使用内嵌自定义条目时，从 MMKV 读取已保存的值。
     */
    fun bindTextPair(
        textView1: TextView,
        textView2: TextView,
        nameValue: String?,
        key: String,
        item: WatermarkItemInfo?,
    ) {
        // The label gets a trailing colon. An empty or null name leaves the previous label text as
        // it was rather than clearing it.
        if (!TextUtils.isEmpty(nameValue)) {
            textView1.text = "$nameValue:"
        }
        // A non-empty item value wins outright and skips the stored-value lookup.
        if (!TextUtils.isEmpty(item?.value)) {
            textView2.text = item?.value
            return
        }
        if (item != null) {
            // From here the item's value is empty. Embedded custom items show that empty value as
            // is, while other items read the text saved in MMKV under the item's key for this
            // watermark.
            if (useEmbeddedCustomWatermarkItems) {
                textView2.text = item.value
            } else {
                // orEmpty turns a missing MMKV entry into an empty string, so the view is cleared
                // instead of receiving null.
                textView2.text = MmkvStore.mmkv.decodeString(item.getMmkvValueKey(key)).orEmpty()
            }
        } else {
            textView2.text = null
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val binding = this.binding as WatermarkPinPaiBinding
        // The time block starts hidden and is shown again below only when dateTime is visible and
        // has text, so a watermark without a time never keeps the block from an earlier call.
        binding.llTime.visibility = View.GONE

        // Rows are inflated fresh on every call, so the old rows must be removed first or they
        // would pile up.
        binding.contentLayout.removeAllViews()
        //处理图片
        val pinPaiTu = waterMarkInfo.pinPaiTu
        if (pinPaiTu?.isShow == true) {
            // Independent placement hides both the image and the empty placeholder in this view.
            val isIndependent = pinPaiTu.brandPlacement?.mode == "independent"
            if (isIndependent) {
                binding.imageView.visibility = View.GONE
                binding.pictureEmpty.visibility = View.GONE
            } else {
                val filePath = pinPaiTu.value
                // This needs both a non-empty path and an existing file. A path whose file has
                // been deleted falls to the else branch and shows pictureEmpty instead.
                if (!TextUtils.isEmpty(filePath) && File(filePath).exists()) {
                    binding.imageView.visibility = View.VISIBLE
                    binding.pictureEmpty.visibility = View.GONE
                    // 200dp, converted to pixels for the current screen density, is passed for
                    // both size arguments.
                    BrandImageLoader.loadWatermark(
                        context,
                        binding.imageView,
                        binding.imageView,
                        File(filePath),
                        pinPaiTu,
                        DensityUtils.dpToPx(200, context),
                        DensityUtils.dpToPx(200, context)
                    )
                } else {
                    binding.imageView.visibility = View.GONE
                    binding.pictureEmpty.visibility = View.VISIBLE
                }
            }
        } else {
            binding.imageView.visibility = View.GONE
            binding.pictureEmpty.visibility = View.GONE
        }

        //处理时间
        val dateTimeInfo = waterMarkInfo.dateTime
        if (dateTimeInfo?.isShow == true) {
            val dateTimeDisplay = DateFormatHelper.getDisplayValues(dateTimeInfo)
            // The date is split at the first space only. For example, "A B C" gives date "A" and
            // week "B C", and a date with no space leaves the week empty.
            val dateParts = dateTimeDisplay.date.split(" ", limit = 2)

            binding.tvTime.text = dateTimeDisplay.time
            binding.tvDate.text = dateParts.firstOrNull().orEmpty()
            binding.tvWeek.text = dateParts.getOrNull(1).orEmpty()
            trackTextViews(binding.tvTime, binding.tvDate, binding.tvWeek)

            setVisibleFlag(binding.tvTime, dateTimeDisplay.time.isNotBlank())
            setVisibleFlag(binding.tvDate, dateTimeDisplay.date.isNotBlank())
            // Week visibility is checked on the split result, because the date can be non-blank
            // while having no second part.
            setVisibleFlag(binding.tvWeek, binding.tvWeek.text.isNotBlank())
            // The whole block shows if either the date or the time has text, even when the other
            // is blank.
            binding.llTime.visibility =
                if (dateTimeDisplay.date.isNotBlank() || dateTimeDisplay.time.isNotBlank()) View.VISIBLE else View.GONE
        }

        //处理普通 item
        val contentItems =
            WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.FLOW)
                .filter { it.isShow }
        // Only visible FLOW items get a row. Each row is inflated with attachToRoot true, so rows
        // appear in contentLayout in sort order.
        for (item in contentItems) {
            val entryBinding = WatermarkPinPaiItemBinding.inflate(
                LayoutInflater.from(context), binding.contentLayout, true
            )
            val nameTextView = entryBinding.nameText
            val valueTextView = entryBinding.valueText
            // Items equal to the location item, and supplemental items, use setPairText with value
            // and editValue. All other items use bindTextPair, which can fall back to MMKV.
            if (item == waterMarkInfo.location || item.isSupplemental) {
                setPairText(nameTextView, valueTextView, item.name, item.value, item.editValue)
            } else {
                bindTextPair(nameTextView, valueTextView, item.name, waterMarkInfo.key, item)
            }
            registerPairItem(nameTextView, valueTextView, item)
        }

        //内容隐藏
        if (binding.contentLayout.childCount == 0) {
            binding.contentLayout.visibility = View.GONE
        } else {
            binding.contentLayout.visibility = View.VISIBLE
        }
    }
}
