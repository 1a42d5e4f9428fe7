/*
 * Shows a selectable list of date-time format samples, one row per Item, and keeps the single
 * selected format in the adapter itself. Rows compare formats by reference, so the row with a null
 * format is the selected one when selectedFormat is null. A click swaps selectedFormat, rebinds
 * the old and new rows, then reports the choice through onSelected.
 */
package app.album

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.DateTimeFormatItemBinding
import com.braviro.photo.watermark_camera.model.watermark.DateTimeDisplayFormat

class DateFormatAdapter(
    private val items: List<Item>,
    private var selectedFormat: DateTimeDisplayFormat?,
    private val onSelected: (DateTimeDisplayFormat?) -> Unit
) : RecyclerView.Adapter<DateFormatAdapter.DateFormatViewHolder>() {

    data class Item(
        val format: DateTimeDisplayFormat?,
        val sample: String
    )

    class DateFormatViewHolder(
        val binding: DateTimeFormatItemBinding
    ) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateFormatViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = DateTimeFormatItemBinding.inflate(inflater, parent, false)
        return DateFormatViewHolder(binding)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: DateFormatViewHolder, position: Int) {
        val item = items[position]
        holder.binding.tvSample.text = item.sample
        holder.binding.tvDescription.text = item.format?.displayName ?: "\u4fdd\u6301\u5404\u81ea\u683c\u5f0f"
        holder.binding.ivSelected.visibility =
            if (item.format === selectedFormat) View.VISIBLE else View.INVISIBLE

        holder.itemView.setOnClickListener {
            // The old index has to be found before selectedFormat changes, or the search would
            // find the clicked row and the old checkmark would stay visible; indexOfFirst gives -1
            // when no row matches, and that case is skipped.
            val prevIndex = items.indexOfFirst { it.format === selectedFormat }
            selectedFormat = item.format
            if (prevIndex >= 0) notifyItemChanged(prevIndex)
            notifyItemChanged(holder.bindingAdapterPosition)
            onSelected(item.format)
        }
    }
}
