/*
 * Fills a location watermark row with a formatted address from two LiveData sources: the view's
 * own LocationViewModel and the activity-level one. Each posted BDLocation is formatted, written
 * into tvValue, stored on the current info's location and passed to
 * WatermarkInfoViewModel.publishInfo. The activity source acts only while the row is still empty,
 * so it can seed the text but never overwrite a local result.
 */
package app.watermark.item

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.baidu.location.BDLocation
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.utils.BdLocationUtil
import com.braviro.photo.watermark_camera.viewmodel.LocationViewModel
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import app.binding.WatermarkSettingItemBinding
import watermark.LocationWatermarkView

/**
 * Location item that shows a readable address built by BdLocationUtil.formatLocationDisplay.
 */
class AddressWatermarkView constructor(
    context: Context,
    watermarkViewmodel: WatermarkInfoViewModel,
    manager: FragmentManager?,
    attributeSet: AttributeSet? = null,
    defStyeAttr: Int = 0
) : LocationWatermarkView(context, watermarkViewmodel, manager, attributeSet, defStyeAttr) {
    /**
     * Nothing extra is bound here; the address arrives only through observeLocation.
     */
    override fun bindExtras(
        binding: WatermarkSettingItemBinding,
        waterMarkItemInfo: WatermarkItemInfo
    ) {
    }

    override fun observeLocation(
        locationViewModel: LocationViewModel,
        activityLocationViewModel: LocationViewModel,
        viewLifecycleOwner: LifecycleOwner
    ) {
        // The local source always wins: every non-null fix replaces the row text, even if the
        // activity source filled it first.
        locationViewModel.locationObserver.observe(viewLifecycleOwner,
            Observer(
                function =
                    fun(it: BDLocation) {
                        val value = watermarkViewmodel.currentInfoData.value
                        val describeLocation = BdLocationUtil.formatLocationDisplay(it)
                        binding.tvValue.setText(describeLocation)
                        value?.location?.value = describeLocation
                        watermarkViewmodel.publishInfo(value)
                    }
            ))


        // Acts only on an empty row. For example, an activity fix that arrives first sets the
        // address, and a later local fix still replaces it. An activity fix that arrives after a
        // local one is ignored.
        activityLocationViewModel.locationObserver.observe(viewLifecycleOwner,
            Observer(function =
                fun(it: BDLocation) {
                    if (TextUtils.isEmpty(binding.tvValue.text)) {
                        val value = watermarkViewmodel.currentInfoData.value
                        val describeLocation = BdLocationUtil.formatLocationDisplay(it)
                        binding.tvValue.setText(describeLocation)
                        value?.location?.value = describeLocation
                        watermarkViewmodel.publishInfo(value)
                    }
                }

            ))
    }

    /**
     * Wraps a lambda so that null posts are dropped. equals and hashCode follow the wrapped
     * function, so two wrappers around the same function instance compare equal.
     */
    private class Observer(private val function: (BDLocation) -> Unit) :
        androidx.lifecycle.Observer<BDLocation?> {
        override fun onChanged(bdLocation: BDLocation?) {
            // A lost fix or failed query posts null; the row keeps its last text.
            bdLocation?.let(function)
        }

        override fun equals(other: Any?): Boolean {
            if (other is Observer) {
                return function == other.function
            }

            return false
        }

        override fun hashCode(): Int {
            return function.hashCode()
        }
    }
}
