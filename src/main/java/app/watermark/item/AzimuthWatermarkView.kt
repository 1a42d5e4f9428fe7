/*
 * Shows an azimuth watermark row whose text follows two view-model streams while the view is
 * attached. bindExtras records the current info's key and shows the bound item's value. After
 * that, infoObserver shows the azimuth of info carrying that key. readingObserver shows a reading
 * pair only when the pair matches that key and the stored azimuth value. Observers are added on
 * attach and removed on detach, so each attach pairs with one removal.
 */
package app.watermark.item

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import app.binding.WatermarkSettingItemBinding
import watermark.WatermarkItemView

class AzimuthWatermarkView(
    context: Context,
    model: WatermarkInfoViewModel,
    manager: FragmentManager?
) : WatermarkItemView(context, model, manager) {

    private var itemKey: String? = null

    private val infoObserver = Observer<BaseWatermarkInfo?> { newInfo ->
        if (newInfo != null && newInfo.key == itemKey) {
            newInfo.azimuth?.let { binding.tvValue.text = it.value }
        }
    }

    private val readingObserver = Observer<Pair<String, String>> { reading ->
        val newInfo = watermarkViewmodel.currentInfoData.value
        // All four checks must hold. For example, the reading (key, "120") is shown only if the
        // current info has that key and its azimuth value is already "120". So this observer never
        // shows a value the info does not hold.
        if (reading.first == itemKey && newInfo != null && newInfo.key == itemKey && newInfo.azimuth?.value == reading.second) {
            binding.tvValue.text = reading.second
        }
    }

    override fun bindExtras(binding: WatermarkSettingItemBinding, waterMarkItemInfo: WatermarkItemInfo) {
        val newInfo = watermarkViewmodel.currentInfoData.value
        itemKey = newInfo?.key
        binding.tvValue.text = waterMarkItemInfo.value
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Without a lifecycle owner in the view tree nothing is observed, and the row keeps the
        // text set in bindExtras.
        findViewTreeLifecycleOwner()?.let {
            watermarkViewmodel.currentInfoData.observe(it, infoObserver)
            watermarkViewmodel.alphaData.observe(it, readingObserver)
        }
    }

    override fun onDetachedFromWindow() {
        watermarkViewmodel.currentInfoData.removeObserver(infoObserver)
        watermarkViewmodel.alphaData.removeObserver(readingObserver)
        super.onDetachedFromWindow()
    }
}
