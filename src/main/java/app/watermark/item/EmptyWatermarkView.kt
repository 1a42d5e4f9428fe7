/*
 * A watermark item view that adds nothing to WatermarkItemView: the constructor arguments pass
 * straight through and bindExtras is empty, so the row shows only what the base class binds.
 */
package app.watermark.item

import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.FragmentManager
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import app.binding.WatermarkSettingItemBinding
import watermark.WatermarkItemView

class EmptyWatermarkView constructor(
    context: Context,
    watermarkViewmodel: WatermarkInfoViewModel,
    manager: FragmentManager?,
    attributeSet: AttributeSet? = null,
    defStyeAttr: Int = 0
) : WatermarkItemView(context, watermarkViewmodel, manager, attributeSet, defStyeAttr) {
    /**
     * Left empty, so neither the binding nor the item info is touched beyond what the base class
     * does.
     */
    override fun bindExtras(
        binding: WatermarkSettingItemBinding,
        waterMarkItemInfo: WatermarkItemInfo,
    ) {
    }
}
