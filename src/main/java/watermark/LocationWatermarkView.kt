/*
 * Declares a watermark setting row that, on top of the base row behaviour, must be subscribed to
 * location data from view models for a lifecycle owner.
 */
package watermark

import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.braviro.photo.watermark_camera.viewmodel.LocationViewModel
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel

abstract class LocationWatermarkView(
    context: Context,
    watermarkViewmodel: WatermarkInfoViewModel,
    fragmentManager: FragmentManager?,
    attrs: AttributeSet?,
    defStyleAttr: Int,
) : WatermarkItemView(context, watermarkViewmodel, fragmentManager, attrs, defStyleAttr) {

    /**
     * Subclasses hook up observers here; two LocationViewModel instances arrive, the second under
     * a weather parameter name, plus the owner to observe with.
     */
    abstract fun observeLocation(viewmodel: LocationViewModel, weathermodel: LocationViewModel, owner: LifecycleOwner)
}
