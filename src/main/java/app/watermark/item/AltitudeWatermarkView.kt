/*
 * Shows an altitude watermark row that fills itself from location updates, on top of
 * LocationWatermarkView. Strings emitted by two location view models pass through the same
 * handler. Each string goes into the row's value text and the current info's altitude value, and
 * then the info is republished. This happens only while the user has not entered an altitude edit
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

class AltitudeWatermarkView @JvmOverloads constructor(
    context: Context,
    watermarkViewmodel: WatermarkInfoViewModel,
    manager: FragmentManager?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LocationWatermarkView(context, watermarkViewmodel, manager, attrs, defStyleAttr) {

    override fun observeLocation(
        locationViewModel: LocationViewModel,
        activityLocationViewModel: LocationViewModel,
        viewLifecycleOwner: LifecycleOwner
    ) {
        locationViewModel.weatherObserver.observe(viewLifecycleOwner) {
            val newInfo = watermarkViewmodel.currentInfoData.value ?: return@observe
            // A user-entered edit value wins, so readings overwrite the altitude only while
            // editValue is null or empty. If altitude itself is null, the text still changes and
            // the info is still republished, but nothing is stored.
            if (TextUtils.isEmpty(newInfo.altitude?.editValue)) {
                binding.tvValue.text = it
                newInfo.altitude?.value = it
                watermarkViewmodel.publishInfo(newInfo)
            }
        }
        // Same handling for the activity-scoped model, so whichever model emits last sets the
        // shown altitude.
        activityLocationViewModel.weatherObserver.observe(viewLifecycleOwner) {
            val newInfo = watermarkViewmodel.currentInfoData.value ?: return@observe
            if (TextUtils.isEmpty(newInfo.altitude?.editValue)) {
                binding.tvValue.text = it
                newInfo.altitude?.value = it
                watermarkViewmodel.publishInfo(newInfo)
            }
        }
    }

    override fun bindExtras(binding: WatermarkSettingItemBinding, waterMarkItemInfo: WatermarkItemInfo) = Unit
}
