/*
 * Binds a fixed list of search results, each with a name and a detail line built from distance and
 * address. A tap passes the chosen place's name and location to the view model, then closes the
 * dialog that holds the list.
 */
package app.album

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.binding.SearchLocationItemBinding
import com.braviro.photo.watermark_camera.model.SearchPoiInfo
import com.braviro.photo.watermark_camera.viewmodel.RefreshLocationViewModel
import java.util.Locale

/**
 * 搜索地点结果列表：地点名、距离与地址；点中后把地点写回水印并关闭搜索框。
 */
class LocationListAdapter(
    private val items: List<SearchPoiInfo>,
    private val locationViewModel: RefreshLocationViewModel,
    private val dialog: DialogFragment
) : RecyclerView.Adapter<LocationListAdapter.ViewHolder>() {

    class ViewHolder(val binding: SearchLocationItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(SearchLocationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val poi = item.poiInfo
        // orEmpty shows a blank instead of "null" when the name is missing.
        holder.binding.tvLocation.text = poi.name.orEmpty()
        // Int.MAX_VALUE 表示没有可用距离，只显示地址
        holder.binding.tvLocationDetail.text = when {
            item.distance == Int.MAX_VALUE -> poi.address.orEmpty()
            // Distances of 1000 or more are shown in kilometres with one decimal, so 1500 becomes
            // "1.5千米·" plus the address. Smaller values show raw metres, so 350 gives "350米·" plus
            // the address. Locale.CHINA keeps the decimal point a dot.
            item.distance >= 1000 -> String.format(Locale.CHINA, "%.1f千米·%s", item.distance / 1000.0, poi.address.orEmpty())
            else -> "${item.distance}米·${poi.address.orEmpty()}"
        }
        holder.itemView.setOnClickListener {
            // The location update is issued first, then the dialog is dismissed.
            locationViewModel.updateLocationInfo(poi.name, true, false, poi.location)
            dialog.dismiss()
        }
    }
}
