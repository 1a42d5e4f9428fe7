/*
 * Shows a flat list of rows from ImageGrouper, either a day header or a media cell, in a
 * RecyclerView grid. setItems rebuilds the rows and their section labels, and setSelection sets
 * the selection mode and the numbered selection; each then redraws the whole list.
 * onBindViewHolder dispatches on the row type, and a header receives the media rows that follow it
 * through getItemsOfDate. A media cell first cancels any earlier load, then starts a Glide request
 * whose listener records diagnostics and passes failures to the fallback loader. onViewRecycled
 * cancels the same two loaders.
 */
package app.album

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.braviro.photo.watermark_camera.model.ImageInfo
import com.braviro.photo.watermark_camera.utils.AlbumDiagnostic
import com.braviro.photo.watermark_camera.utils.ImageGrouper
import com.braviro.photo.watermark_camera.utils.LocalAlbumThumbnailFallback
import app.binding.LocalAlbumDateHeaderBinding
import app.binding.LocalAlbumItemBinding
import app.resources.DrawableRes
import app.resources.StringRes

/**
 * 本地相册网格 Adapter：按天分组展示 [ImageInfo]，日期头来自 [ImageGrouper]，媒体格展示缩略图。
 *
 * 缩略图由 Glide 加载 [ImageInfo.getThumbnailSource]；Glide 失败时交给
 * [LocalAlbumThumbnailFallback.loadForMedia] 兜底，并通过 [AlbumDiagnostic] 记录诊断信息。
 *
 * @param onPreview 点击媒体格预览
 * @param onToggleSelection 多选模式下切换单项选中
 * @param onToggleDateSelection 点日期头的选择按钮；参数为**该日全部 [ImageInfo]**
 */
class AlbumAdapter(
    private val onPreview: (ImageInfo) -> Unit,
    private val onToggleSelection: (ImageInfo) -> Unit,
    private val onToggleDateSelection: (List<ImageInfo>) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The getter builds a new ColorDrawable on every access, so the placeholder and error
     * drawables of one request are separate instances.
     */
    companion object {
        /**
         * 默认占位/错误图：浅灰色纯色 Drawable（未绑定位图时展示，不随缩略图尺寸变化）。
         */
        val placeholder: ColorDrawable
            get() = ColorDrawable(Color.rgb(238, 238, 238))
    }

    /**
     * Rows in display order; an adapter position indexes this list directly.
     */
    private val items = mutableListOf<ImageGrouper.Row>()
    /**
     * Refilled only in setItems from the current rows; getDateTitle returns null for any position
     * outside it.
     */
    private val dateTitles = mutableListOf<String?>()
    private var selectionMode: Boolean = false
    /**
     * Maps a media id to its 1-based place in the selected list; for selected [a, b] it holds a→1
     * and b→2. If an id repeats, toMap keeps its later number.
     */
    private var selectionMap: Map<Long, Int> = emptyMap()
    fun getDateTitle(position: Int): String? = dateTitles.getOrNull(position)

    inner class ImageViewHolder(private val binding: LocalAlbumItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * 绑定一张可浏览媒体：Glide 加载 `thumbnailSource`（`centerCrop()`、`thumbnail(0.25f)`），
         * 失败时交给 [LocalAlbumThumbnailFallback.loadForMedia]。
         */
        fun bind(info: ImageInfo) {
            // Start time for the durationMs values that both listener callbacks report.
            val bindStartedAt = SystemClock.elapsedRealtime()
            AlbumDiagnostic.recordEvent(
                binding.root.context,
                "grid_thumbnail_bind",
                AlbumDiagnostic.describeMedia(info)
            )
            // A recycled holder may still have a fallback or Glide load running, so both are
            // cancelled before rebinding, or an older result could land in this cell.
            LocalAlbumThumbnailFallback.cancelThumbnail(binding.ivThumb)
            Glide.with(binding.ivThumb).clear(binding.ivThumb)

            binding.root.contentDescription = binding.root.context.getString(
                if (info.isVideo) StringRes.album_preview_video else StringRes.album_preview_photo,
                info.name
            )
            binding.tvVideo.isVisible = info.isVideo
            // Videos cannot be selected: in selection mode they get the disabled overlay, and
            // their selection touch target is hidden and disabled.
            binding.videoDisabledOverlay.isVisible = selectionMode && info.isVideo
            binding.selectionTouchTarget.isVisible = selectionMode && !info.isVideo
            // A null index means the item is unselected; otherwise the number shows the order in
            // which it was selected.
            val selectionIndex = selectionMap[info.id]
            if (selectionIndex != null) {
                binding.tvSelectionNumber.text = selectionIndex.toString()
                binding.tvSelectionNumber.setTextColor(Color.WHITE)
                binding.tvSelectionNumber.setBackgroundResource(DrawableRes.custom_blue_button_bg)
            } else {
                binding.tvSelectionNumber.text = "○"
                binding.tvSelectionNumber.setTextColor(Color.WHITE)
                binding.tvSelectionNumber.setBackgroundResource(DrawableRes.brand_image_delete_bg)
            }
            binding.selectionTouchTarget.isEnabled = selectionMode && !info.isVideo
            binding.selectionTouchTarget.contentDescription = binding.root.context.getString(
                if (selectionIndex == null) StringRes.album_select_photo else StringRes.album_deselect_photo
            )
            // The listener is set or cleared on every bind, so a reused view never keeps the
            // previous item's callback.
            if (selectionMode && !info.isVideo) {
                binding.selectionTouchTarget.setOnClickListener { onToggleSelection(info) }
            } else {
                binding.selectionTouchTarget.setOnClickListener(null)
            }
            binding.root.isEnabled = true

            // thumbnail(0.25f) first shows a quarter-size load. The same gray placeholder is used
            // while loading and on error.
            Glide.with(binding.ivThumb)
                .load(info.thumbnailSource)
                .centerCrop()
                .thumbnail(0.25f)
                .placeholder(placeholder)
                .error(placeholder)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Each root cause becomes "class:message", and the parts are joined with
                        // "|" into one diagnostic field.
                        val rootCauses = e?.rootCauses.orEmpty()
                        val rootCauseDigest = rootCauses.joinToString("|") { cause ->
                            "${cause.javaClass.name}:${cause.message}"
                        }
                        AlbumDiagnostic.recordError(
                            binding.root.context,
                            "grid_thumbnail_glide_failed",
                            e,
                            "durationMs=${SystemClock.elapsedRealtime() - bindStartedAt} " +
                                "modelType=${model?.javaClass?.name} " +
                                "roots=$rootCauseDigest " +
                                AlbumDiagnostic.describeMedia(info)
                        )
                        AlbumDiagnostic.scheduleProbe(
                            binding.root.context,
                            info,
                            "grid_glide_failure"
                        )
                        // The fallback's result becomes this callback's return value; in Glide,
                        // true means the failure was handled and the error drawable is not applied
                        // to the target.
                        return LocalAlbumThumbnailFallback.loadForMedia(
                            binding.ivThumb,
                            info,
                            placeholder
                        )
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable?>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        AlbumDiagnostic.recordEvent(
                            binding.root.context,
                            "grid_thumbnail_glide_success",
                            "durationMs=${SystemClock.elapsedRealtime() - bindStartedAt} " +
                                "dataSource=$dataSource " +
                                "drawable=${resource.intrinsicWidth}x${resource.intrinsicHeight} " +
                                AlbumDiagnostic.describeMedia(info)
                        )
                        // false lets Glide put the loaded drawable into the view itself.
                        return false
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
                .into(binding.ivThumb)

            // A tap on the cell always opens the preview, even in selection mode; selection goes
            // only through the touch target.
            binding.root.setOnClickListener { onPreview(info) }
        }

        // Called from onViewRecycled; it does the same two cancellations that bind does first.
        fun recycle() {
            LocalAlbumThumbnailFallback.cancelThumbnail(binding.ivThumb)
            Glide.with(binding.ivThumb).clear(binding.ivThumb)
        }
    }

    inner class DateHeaderViewHolder(val binding: LocalAlbumDateHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * dateItems holds every media row of this day, photos and videos, in row order.
         */
        fun bindHeader(item: ImageGrouper.Row.Header, dateItems: List<ImageInfo>) {
            binding.dateHeaderText.text = if (selectionMode) {
                binding.root.context.getString(StringRes.album_date_with_count, item.label, dateItems.size)
            } else {
                item.label
            }
            // Only photos count toward selection. For a day with 3 photos and 1 video, 2 of them
            // selected, the button shows the partial text with 2 and 3.
            val selectionEligible = dateItems.filterNot { it.isVideo }
            val selectedCount = selectionEligible.mapNotNull { selectionMap[it.id] }.size
            binding.selectDateText.isVisible = selectionMode
            if (selectionMode) {
                binding.selectDateText.isEnabled = selectionEligible.isNotEmpty()
                binding.selectDateText.alpha = if (selectionEligible.isEmpty()) 0.35f else 1f
                // The empty case must come first: with no photos, selectedCount == size is 0 == 0
                // and would otherwise show the cancel-all text.
                binding.selectDateText.text = when {
                    selectionEligible.isEmpty() ->
                        binding.root.context.getString(StringRes.album_selection_no_photos)
                    selectedCount == selectionEligible.size ->
                        binding.root.context.getString(StringRes.album_selection_cancel_all)
                    selectedCount > 0 ->
                        binding.root.context.getString(
                            StringRes.album_selection_partial,
                            selectedCount,
                            selectionEligible.size
                        )
                    else -> binding.root.context.getString(StringRes.album_selection_all)
                }
                // The callback receives the whole day, including videos; the guard keeps it silent
                // for a day that has only videos.
                binding.selectDateText.setOnClickListener { v ->
                    if (selectionEligible.isNotEmpty()) {
                        onToggleDateSelection(dateItems)
                    }
                }
            } else {
                binding.selectDateText.setOnClickListener(null)
            }
        }


    }

    override fun getItemCount(): Int = items.size
    /**
     * Header rows are type 1 and media rows type 2; onCreateViewHolder treats any type other than
     * 1 as media.
     */
    override fun getItemViewType(position: Int): Int = if (isDateHeader(position)) 1 else 2

    /**
     * 根据 位置 position 获取 对应的日期下 的所有 媒体 [ImageInfo]
     */
    fun getItemsOfDate(position: Int): List<ImageInfo> {
        // Scans forward from the header until the next header or the end of the list. For rows [H,
        // M1, M2, H, M3], position 0 gives [M1, M2] and position 3 gives [M3]. A non-header
        // position gives an empty list.
        if (!isDateHeader(position)) return emptyList()
        val dateItems = mutableListOf<ImageInfo>()
        for (i in position + 1 until items.size) {
            when (val row = items[i]) {
                is ImageGrouper.Row.Header -> return dateItems
                is ImageGrouper.Row.Media -> dateItems.add(row.item)
            }
        }
        return dateItems
    }

    fun isDateHeader(position: Int): Boolean = items.getOrNull(position) is ImageGrouper.Row.Header

    fun getImageInfo(position: Int): ImageInfo? = (items.getOrNull(position) as? ImageGrouper.Row.Media)?.item

    /**
     * Takes the rows in position ± radius, clamped to the list, and drops headers. For 10 rows,
     * position 1 and radius 3, it reads rows 0 through 4.
     */
    fun getNearbyImages(position: Int, radius: Int): List<ImageInfo> {
        if (items.isEmpty() || radius <= 0) return emptyList()
        val from = (position - radius).coerceAtLeast(0)
        val to = (position + radius).coerceAtMost(items.lastIndex)
        return items.subList(from, to + 1).mapNotNull { (it as? ImageGrouper.Row.Media)?.item }
    }

    /**
     * Returns the first media row whose path matches, or -1 if there is none.
     */
    fun indexOfPath(path: String): Int = items.indexOfFirst { (it as? ImageGrouper.Row.Media)?.item?.path == path }

    fun setItems(images: List<ImageInfo>, groupByDate: Boolean) {
        items.clear()
        // Without grouping, every image becomes a Media row and no headers exist, so isDateHeader
        // is false at every position.
        items.addAll(if (groupByDate) ImageGrouper.instance.groupByDay(images) else images.map { ImageGrouper.Row.Media(it) })
        dateTitles.clear()
        // Labels are computed from the rows after grouping, so they stay aligned with positions in
        // items.
        dateTitles.addAll(ImageGrouper.instance.mapToSectionLabels(items))
        // Row count and row types can both change, so the whole list is redrawn.
        notifyDataSetChanged()
    }

    fun setSelection(enabled: Boolean, selectedItems: List<ImageInfo>) {
        selectionMode = enabled
        // index + 1 makes the numbers shown on cells start at 1.
        selectionMap = selectedItems.mapIndexed { index, info ->
            info.id to index + 1
        }.toMap()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts rely on getItemViewType and onCreateViewHolder having paired each row type
        // with its holder class.
        when (val row = items[position]) {
            is ImageGrouper.Row.Header -> (holder as DateHeaderViewHolder).bindHeader(row,getItemsOfDate(position))
            is ImageGrouper.Row.Media -> (holder as ImageViewHolder).bind(row.item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 1) {
            DateHeaderViewHolder(LocalAlbumDateHeaderBinding.inflate(inflater, parent, false))
        } else {
            ImageViewHolder(LocalAlbumItemBinding.inflate(inflater, parent, false))
        }
    }

    /**
     * Only image holders hold thumbnail loads; header holders pass straight to the superclass.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? ImageViewHolder)?.recycle()
        super.onViewRecycled(holder)
    }
}
