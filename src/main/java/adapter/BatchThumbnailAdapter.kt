/*
 * Renders the batch items as thumbnails with selection and export status. submit replaces the
 * whole list and the selected id, then redraws every row. onBindViewHolder chooses each row's
 * frame by whether its id matches the selection and its label from the export status. Taps and
 * delete presses hand the bound item back to the two lambdas given at construction.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemBatchWatermarkThumbnailBinding
import app.resources.DrawableRes
import app.resources.StringRes
import com.bumptech.glide.Glide
import com.braviro.photo.watermark_camera.model.batch.BatchExportStatus
import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkItem

/**
 * The batch editor's thumbnail strip: the shown photo framed, each photo's export state, a tap
 * selects a photo and the corner button removes it.
 */
class BatchThumbnailAdapter(
    private val onSelected: (BatchWatermarkItem) -> Unit,
    private val onRemoved: (BatchWatermarkItem) -> Unit
) : RecyclerView.Adapter<BatchThumbnailAdapter.ThumbnailViewHolder>() {

    /**
     * Private list filled by submit, so later changes to the caller's list do not show until the
     * next submit.
     */
    private val items = ArrayList<BatchWatermarkItem>()
    private var currentId: String? = null

    fun submit(list: List<BatchWatermarkItem>, selectedId: String?) {
        items.clear()
        items.addAll(list)
        currentId = selectedId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder =
        ThumbnailViewHolder(ItemBatchWatermarkThumbnailBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        val item = items[position]
        val binding = holder.binding
        Glide.with(binding.ivThumbnail).load(item.path).centerCrop().into(binding.ivThumbnail)
        // Selection is matched by id. A null currentId, or an id not in the list, leaves every row
        // with the plain background. For items a, b, c with selectedId "b", only position 1 gets
        // the selected frame.
        binding.thumbnailContainer.setBackgroundResource(
            if (item.id == currentId) DrawableRes.bg_batch_thumbnail_selected else DrawableRes.bg_batch_thumbnail
        )
        val statusText = when (item.exportStatus) {
            BatchExportStatus.EXPORTING -> StringRes.batch_exporting_short
            BatchExportStatus.SUCCESS -> StringRes.batch_export_success_short
            BatchExportStatus.FAILED -> StringRes.batch_export_failed_short
            else -> null
        }
        // Other statuses hide the label. setText runs only for a non-null resource, so a hidden
        // label keeps its old text.
        binding.tvStatus.isVisible = statusText != null
        statusText?.let(binding.tvStatus::setText)
        // Both listeners capture the item bound here, so a tap reports that item until the row is
        // bound again.
        binding.root.setOnClickListener { onSelected(item) }
        binding.deleteTouchTarget.setOnClickListener { onRemoved(item) }
    }

    class ThumbnailViewHolder(val binding: ItemBatchWatermarkThumbnailBinding) : RecyclerView.ViewHolder(binding.root)
}
