/*
 * Fills a weather watermark row from the String results posted to resultObserver by two
 * LocationViewModels, the view's own and the activity's. Both paths apply the same rule: while the
 * current info exists and its weather has no non-empty editValue, the text is shown, stored on
 * weather and published. Neither path checks the row text, so whichever source posts last sets the
 * value.
 */
package app.watermark.item

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.viewmodel.LocationViewModel
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import app.binding.WatermarkSettingItemBinding
import watermark.LocationWatermarkView

class WeatherWatermarkView constructor(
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
        locationViewModel.resultObserver.observe(viewLifecycleOwner,
            Observer(function =
                fun(it: String) {
                    val value = watermarkViewmodel.currentInfoData.value
                    // Unlike the location items, this requires currentInfoData to be set. If
                    // weather itself is null, the text still changes and publishInfo runs, but
                    // nothing is stored.
                    if (value != null && TextUtils.isEmpty(value.weather?.editValue)) {
                        binding.tvValue.setText(it)
                        value.weather?.value = it;
                        watermarkViewmodel.publishInfo(value)
                    }
                }
            ))


        activityLocationViewModel.resultObserver.observe(viewLifecycleOwner,
            Observer(function =
                fun(it: String) {
                    val value = watermarkViewmodel.currentInfoData.value
                    // Identical to the local path, so an activity result that arrives after a
                    // local one replaces it.
                    if (value != null && TextUtils.isEmpty(value.weather?.editValue)) {
                        binding.tvValue.setText(it)
                        value.weather?.value = it;
                        watermarkViewmodel.publishInfo(value)
                    }
                }

            ))
    }

    /**
     * The same wrapper pattern as in the location items, but typed to String; equality follows the
     * wrapped function.
     */
    private class Observer(private val function: (String) -> Unit) :
        androidx.lifecycle.Observer<String?> {
        override fun onChanged(weather: String?) {
            // A lost fix or failed query posts null; the row keeps its last text.
            weather?.let(function)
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
