/*
 * Lists points of interest, each with a name line and a detail line of distance and address. A row
 * gets a mark when its name equals the current selection. Tapping a row sends the chosen name, a
 * manual-location flag and, when available, the coordinates to RefreshLocationViewModel.
 */
package app.album

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding.LocationItemBinding
import com.baidu.mapapi.search.core.PoiInfo
import com.braviro.photo.watermark_camera.utils.PoiDistanceSorter
import com.braviro.photo.watermark_camera.viewmodel.RefreshLocationViewModel
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import java.util.Locale

class LocationAdapter(
    private val items: List<PoiInfo>,
    private val locationViewModel: RefreshLocationViewModel,
    private val watermarkViewModel: WatermarkInfoViewModel
) : RecyclerView.Adapter<LocationAdapter.PoiViewHolder>() {

    private val separator = "·"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiViewHolder {
        val binding = LocationItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return PoiViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: PoiViewHolder, position: Int) {
        val poi = items[position]
        holder.itemView.setOnClickListener {
            // Entry standing for the address currently used by the watermark
            val currentAddressUid = "current-watermark-address"
            // A row counts as manual when it is the current-address entry, or when its uid ends in
            // "-address" and its name equals its address.
            val isManualLocationApi = poi.uid == currentAddressUid ||
                (poi.uid?.endsWith("-address") == true && poi.name == poi.address)
            // The current-address entry is labelled by its address and sends no coordinates; other
            // rows send their name and location.
            val selectedName = if (poi.uid == currentAddressUid) poi.address else poi.name
            locationViewModel.updateLocationInfo(
                selectedName,
                true,
                isManualLocationApi,
                if (poi.uid != currentAddressUid) poi.location else null
            )
        }

        // A row without a name shows blank text on both lines, even if it has an address.
        if (TextUtils.isEmpty(poi.name)) {
            holder.binding.tvLocation.text = ""
            holder.binding.tvLocationDetail.text = ""
        } else {
            holder.binding.tvLocation.text = poi.name
            // Prefix for distance lines when the sorter marks this POI's distance as estimated;
            // otherwise empty.
            val isEst = if (PoiDistanceSorter.instance.isEstimated(poi)) "约" else ""
            holder.binding.tvLocationDetail.text = when {
                // With a negative distance, no distance is shown: only the address, with a
                // selected-place label in front for the current-address entry.
                poi.distance < 0 -> {
                    if (poi.uid == "current-watermark-address") {
                        "已选地点 $separator ${poi.address.orEmpty()}"
                    } else {
                        poi.address.orEmpty()
                    }
                }
                // From 1000 up the distance is shown in kilometres with one decimal, e.g. 1534
                // gives 1.5. Below that it is shown in whole metres, e.g. 350.
                poi.distance >= 1000 -> {
                    String.format(
                        Locale.CHINA,
                        "%s%.1f千米%s%s",
                        isEst,
                        poi.distance / 1000.0,
                        separator,
                        poi.address.orEmpty()
                    )
                }
                else -> "${isEst}${poi.distance}米$separator${poi.address.orEmpty()}"
            }
        }

        val selectedLocation = locationViewModel.selectionLiveData.value?.location
        // Holders are reused, so the mark is hidden first; otherwise a previous row could leave it
        // visible.
        holder.binding.ivSelect.isVisible = false
        if (poi.name == selectedLocation) {
            holder.binding.ivSelect.isVisible = true
        }
    }

    class PoiViewHolder(val binding: LocationItemBinding) : RecyclerView.ViewHolder(binding.root)
}
