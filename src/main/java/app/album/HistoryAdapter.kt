/*
 * Lists text history records, one per row, with a divider below every row except the last. Tapping
 * a row reports its position. When useDeleteCallback is true, the trailing button deletes. When it
 * is false, the trailing button picks the row like a tap, the row is restyled with a chevron, and
 * deletion moves to a long press with a confirmation dialog.
 */
package app.album

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding.RemarkItemBinding
import app.style.UiStyles
import com.braviro.photo.watermark_camera.utils.DimenUtils

class HistoryAdapter(
    private val records: List<String>,
    private val itemClickCallback: (Int) -> Unit,
    private val deleteCallback: (Int) -> Unit,
    private val useDeleteCallback: Boolean = true
) : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val binding = RemarkItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return HistoryViewHolder(binding)
    }

    override fun getItemCount(): Int = records.size

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val record = records[position]
        holder.itemView.setOnClickListener {
            itemClickCallback(position)
        }
        // With useDeleteCallback false, the trailing button calls the same callback as a row tap.
        holder.binding.closeLayout.setOnClickListener {
            (if (useDeleteCallback) deleteCallback else itemClickCallback).invoke(position)
        }
        if (!useDeleteCallback) {
            // Replaces all four paddings: 14dp on the left and zero on the other sides.
            holder.itemView.setPadding(DimenUtils.dpToPx(holder.itemView.context, 14f), 0, 0, 0)
            holder.binding.tvRemark.textSize = 13f
            // Expects the first child of closeLayout to be an ImageView; any other view type makes
            // this cast throw.
            val chevron = holder.binding.closeLayout.getChildAt(0) as ImageView
            chevron.background = null
            // The word on the delete shape goes with it.
            holder.binding.closeLayout.getChildAt(1).isVisible = false
            chevron.setImageDrawable(
                UiStyles.createIcon(holder.itemView.context, "chevron", 0xFFA2A7B2.toInt(), 16f)
            )
            holder.binding.closeLayout.contentDescription = "使用此历史记录"
            holder.itemView.setOnLongClickListener {
                AlertDialog.Builder(it.context)
                    .setTitle("删除这条历史记录？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("删除") { _, _ -> deleteCallback(position) }
                    .show()
                // Returning true consumes the long press, so it does not also count as a tap.
                true
            }
        }
        holder.binding.tvRemark.text = record
        // With three records, rows 0 and 1 show the divider and row 2 does not.
        holder.binding.divider.isVisible = position != records.size - 1
    }

    class HistoryViewHolder(val binding: RemarkItemBinding) : RecyclerView.ViewHolder(binding.root)
}
