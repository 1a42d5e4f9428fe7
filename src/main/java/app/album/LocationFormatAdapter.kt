/*
 * Lists location formats as a single-choice list, with a tick on the selected format. A tap sets
 * the selection flags on the caller's LocationFormat objects. It also updates
 * RefreshLocationViewModel, saves the chosen format, notifies the owner and redraws the list.
 */
package app.album

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.LocationFormatItemLayoutBinding
import app.resources.DrawableRes
import com.braviro.photo.watermark_camera.model.LocationFormat
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.viewmodel.RefreshLocationViewModel

class LocationFormatAdapter(
    private val formats: List<LocationFormat>,
    private val locationViewModel: RefreshLocationViewModel,
    private val onFormatSelected: () -> Unit
) : RecyclerView.Adapter<LocationFormatAdapter.FormatViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormatViewHolder {
        val binding = LocationFormatItemLayoutBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return FormatViewHolder(binding)
    }

    override fun getItemCount(): Int = formats.size

    override fun onBindViewHolder(holder: FormatViewHolder, position: Int) {
        val item = formats[position]
        holder.itemView.setOnClickListener {
            onFormatClick(position)
        }
        holder.binding.tvName.text = item.name
        // Resource 0 removes the background, so unselected rows show no tick.
        holder.binding.ivSelect.setBackgroundResource(
            if (item.isSelect) DrawableRes.icon_selected else 0
        )
    }

    private fun onFormatClick(position: Int) {
        // Every item is rewritten, so exactly one is selected when position is in range; the flags
        // are kept on the caller's objects.
        formats.forEachIndexed { index, item ->
            item.isSelect = index == position
            if (item.isSelect) {
                locationViewModel.cancelRequests()
                locationViewModel.updateCity(item.name)
                // MMKV storage keeps the chosen formatIndex after this adapter is gone.
                MmkvStore.mmkv.encode("locationFormatIndex", item.formatIndex)
            }
        }
        onFormatSelected()
        // A full redraw covers both the row that lost the tick and the row that gained it.
        notifyDataSetChanged()
    }

    class FormatViewHolder(val binding: LocationFormatItemLayoutBinding) :
        RecyclerView.ViewHolder(binding.root)
}
