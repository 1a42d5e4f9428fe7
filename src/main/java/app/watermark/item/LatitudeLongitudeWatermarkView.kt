/*
 * Fills a latitude/longitude watermark row from the BDLocation posted by two LocationViewModels,
 * the view's own and the activity's. Each fix becomes a "latN,lonE" string that is shown in
 * tvValue, stored on the current info's latitudeLongitude and published. Both paths stand back
 * once latitudeLongitude has a non-empty editValue. The activity path also needs the row to be
 * empty, so it only seeds the first value.
 */
package app.watermark.item

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.baidu.location.BDLocation
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.viewmodel.LocationViewModel
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import app.binding.WatermarkSettingItemBinding
import watermark.LocationWatermarkView

class LatitudeLongitudeWatermarkView constructor(
    context: Context,
    watermarkViewmodel: WatermarkInfoViewModel,
    manager: FragmentManager?,
    attributeSet: AttributeSet? = null,
    defStyeAttr: Int = 0
) : LocationWatermarkView(context, watermarkViewmodel, manager, attributeSet, defStyeAttr) {
    /**
     * Nothing extra is bound here; the text comes from observeLocation.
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
        // This uses bdLocationObserver rather than locationObserver. Coordinates are written raw,
        // so latitude 31.23 and longitude 121.47 give "31.23N,121.47E".
        locationViewModel.bdLocationObserver.observe(viewLifecycleOwner,
            Observer(
                function =
                    fun(it: BDLocation) {
                        val value = watermarkViewmodel.currentInfoData.value
                        val latitudeLongitude = value?.latitudeLongitude
                        val editValue = latitudeLongitude?.editValue
                        // A non-empty editValue stops any update. When currentInfoData is empty,
                        // editValue is null, so the row text is still set even though nothing is
                        // stored.
                        if (TextUtils.isEmpty(editValue)) {
                            println("--->  ${it.getLatitude()}N,${it.getLongitude()}E")
                            val content = "${it.getLatitude()}N,${it.getLongitude()}E"
                            binding.tvValue.setText(content)
                            latitudeLongitude?.value = content
                            watermarkViewmodel.publishInfo(value)
                        }
                    }
            ))


        activityLocationViewModel.bdLocationObserver.observe(viewLifecycleOwner,
            Observer(function =
                fun(it: BDLocation) {
                    val value = watermarkViewmodel.currentInfoData.value
                    val latitudeLongitude = value?.latitudeLongitude
                    val editValue = latitudeLongitude?.editValue
                    // Both checks must pass. An edited value, or any text already in the row
                    // (including text from the local path), makes this path do nothing.
                    if (TextUtils.isEmpty(editValue) && TextUtils.isEmpty(binding.tvValue.text)) {
                        val content = "${it.getLatitude()}N,${it.getLongitude()}E"
                        binding.tvValue.setText(content)
                        latitudeLongitude?.value = content
                        watermarkViewmodel.publishInfo(value)
                    }
                }

            ))
    }

    /**
     * The same null-dropping wrapper as in the other location items; equality follows the wrapped
     * function.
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
