/*
 * Shows album folders in a RecyclerView, one row per folder with its name, a selection mark and a
 * cover thumbnail. The owner passes the whole list and the selected index through setFolders, and
 * every row is redrawn. Taps report the row index through the constructor callback. Each bind
 * first cancels any earlier thumbnail work on the reused view. It then starts a Glide load whose
 * listener logs diagnostics and, on failure, hands the cover to LocalAlbumThumbnailFallback.
 */
package app.album

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding.LocalAlbumFolderBinding
import app.resources.ColorRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.braviro.photo.watermark_camera.utils.AlbumDiagnostic
import com.braviro.photo.watermark_camera.utils.AlbumFolderGrouper
import com.braviro.photo.watermark_camera.utils.LocalAlbumThumbnailFallback

class FolderAdapter(
    private val onFolderClick: (Int) -> Unit
) : RecyclerView.Adapter<FolderAdapter.FolderViewHolder>() {

    /**
     * Holds its own copy of the rows, so adding to or removing from the list given to setFolders
     * does not change the adapter until setFolders is called again.
     */
    private val folders = ArrayList<AlbumFolderGrouper.AlbumFolder>()
    /**
     * Position of the highlighted row; bind compares each row's position with it.
     */
    private var selectedIndex = 0

    /**
     * Replaces all rows and the selection together and redraws every row, since any row's
     * highlight may have changed.
     */
    fun setFolders(list: List<AlbumFolderGrouper.AlbumFolder>, selected: Int) {
        folders.clear()
        folders.addAll(list)
        selectedIndex = selected
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val binding = LocalAlbumFolderBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return FolderViewHolder(binding)
    }

    /**
     * Stops both kinds of thumbnail work for the outgoing row, so a late image cannot land in a
     * view that now shows another folder.
     */
    override fun onViewRecycled(holder: FolderViewHolder) {
        holder.recycle()
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int = folders.size

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        holder.bind(folders[position], position)
    }

    inner class FolderViewHolder(
        private val binding: LocalAlbumFolderBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: AlbumFolderGrouper.AlbumFolder, index: Int) {
            val context = binding.root.context
            val bindStartMs = SystemClock.elapsedRealtime()
            binding.tvFolderName.text = item.name
            val isSelected = index == selectedIndex
            binding.tvFolderName.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (isSelected) ColorRes.color_1844F5 else android.R.color.black
                )
            )
            binding.ivSelected.isVisible = isSelected

            val cover = item.cover
            // The holder may still carry a request for the folder it showed before, so both kinds
            // of pending work on this ImageView are cancelled before the new load.
            LocalAlbumThumbnailFallback.cancelThumbnail(binding.ivCover)
            Glide.with(binding.ivCover).clear(binding.ivCover)
            Glide.with(binding.ivCover)
                .load(cover?.thumbnailSource)
                .centerCrop()
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Without cover media there is nothing to describe, probe or fall back to,
                        // so returning false leaves the failure to Glide's own handling.
                        val media = cover ?: return false
                        // Each root cause is logged as class name and message, joined by "|", e.g.
                        // two causes give "A:msg1|B:msg2".
                        AlbumDiagnostic.recordError(
                            context,
                            "folder_thumbnail_glide_failed",
                            e,
                            "folderIndex=$index folderName=${item.name} durationMs=${SystemClock.elapsedRealtime() - bindStartMs} roots=${e?.rootCauses.orEmpty().joinToString("|") { "${it.javaClass.name}:${it.message}" }} ${AlbumDiagnostic.describeMedia(media)}"
                        )
                        // Queues a further check on the same media, tagged with where the failure
                        // came from.
                        AlbumDiagnostic.scheduleProbe(context, media, "folder_glide_failure")
                        val fallback = ColorDrawable(
                            ContextCompat.getColor(context, android.R.color.darker_gray)
                        )
                        // The fallback's result goes back to Glide: true means the failure is
                        // handled and Glide does not apply its own error handling to the target.
                        return LocalAlbumThumbnailFallback.loadForMedia(
                            binding.ivCover, media, fallback
                        )
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // A success is logged only when there is cover media to describe.
                        if (cover != null) {
                            AlbumDiagnostic.recordEvent(
                                context,
                                "folder_thumbnail_glide_success",
                                "folderIndex=$index folderName=${item.name} durationMs=${SystemClock.elapsedRealtime() - bindStartMs} dataSource=$dataSource ${AlbumDiagnostic.describeMedia(cover)}"
                            )
                        }
                        // Returning false lets Glide put the loaded drawable into ivCover itself.
                        return false
                    }
                })
                .into(binding.ivCover)

            // The click reports the index captured at bind time.
            binding.root.setOnClickListener { onFolderClick(index) }
        }

        fun recycle() {
            LocalAlbumThumbnailFallback.cancelThumbnail(binding.ivCover)
            Glide.with(binding.ivCover).clear(binding.ivCover)
        }
    }
}
