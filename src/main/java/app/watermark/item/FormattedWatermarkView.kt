/*
 * Shows a watermark row whose value text is the joined display string that
 * DateFormatHelper.getDisplayValues builds for the bound item, instead of its raw stored value; it
 * adds nothing else to WatermarkItemView.
 */
package app.watermark.item

import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.FragmentManager
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import app.binding.WatermarkSettingItemBinding
import watermark.WatermarkItemView

class FormattedWatermarkView @JvmOverloads constructor(
    context: Context,
    watermarkViewmodel: WatermarkInfoViewModel,
    manager: FragmentManager?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WatermarkItemView(context, watermarkViewmodel, manager, attrs, defStyleAttr) {

    override fun bindExtras(binding: WatermarkSettingItemBinding, waterMarkItemInfo: WatermarkItemInfo) {
        binding.tvValue.text = DateFormatHelper.getDisplayValues(waterMarkItemInfo).joined
    }
}
