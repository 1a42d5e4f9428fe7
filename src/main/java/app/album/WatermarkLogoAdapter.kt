/*
 * Lists watermark logo styles, each with a selected background, a badge and a checkmark. Custom
 * styles get a preview bitmap that is rendered on each bind at four times the preset dp size and
 * shown in a view sized to that preset in pixels. Each holder owns its preview bitmap and recycles
 * the old one whenever a new bitmap or null replaces it, including when the view is recycled. A
 * click reports the logo's catalogIndex, not its list position.
 */
package app.album

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.DrawableRes
import app.resources.LayoutRes
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.model.WatermarkLogo
import com.braviro.photo.watermark_camera.utils.OfficialLogoRenderSnapshot
import com.braviro.photo.watermark_camera.utils.WatermarkRenderer

class WatermarkLogoAdapter(
    private val watermarks: List<WatermarkLogo>,
    private val onSelected: (Int) -> Unit
) : RecyclerView.Adapter<WatermarkLogoAdapter.WatermarkLogoViewHolder>() {

    inner class WatermarkLogoViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val logoImage: ImageView = itemView.requireViewById(ViewIds.iv_watermark)
        val recommendBadge: TextView = itemView.requireViewById(ViewIds.tv_recommend)
        val selectedIcon: ImageView = itemView.requireViewById(ViewIds.iv_selected)
        val rootLayout: View = itemView.requireViewById(ViewIds.rootLayout)
        val customPreview: ImageView = itemView.requireViewById(ViewIds.customPreview)
        var previewBitmap: Bitmap? = null

        /**
         * The old bitmap is detached from the view before it is recycled, so the ImageView never
         * draws a recycled bitmap; setting the same bitmap again keeps it alive.
         */
        fun setCustomBitmap(bitmap: Bitmap?) {
            val previous = previewBitmap
            customPreview.setImageDrawable(null)
            previewBitmap = bitmap
            if (bitmap != null) customPreview.setImageBitmap(bitmap)
            if (previous !== bitmap && previous != null && !previous.isRecycled) {
                previous.recycle()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WatermarkLogoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutRes.item_watermark_logo, parent, false)
        return WatermarkLogoViewHolder(view)
    }

    override fun onViewRecycled(holder: WatermarkLogoViewHolder) {
        // Releasing the preview here keeps a reused holder from holding on to a bitmap.
        holder.setCustomBitmap(null)
        super.onViewRecycled(holder)
    }

    override fun onBindViewHolder(holder: WatermarkLogoViewHolder, position: Int) {
        val logo = watermarks[position]

        holder.rootLayout.setBackgroundResource(
            if (logo.isSelected) DrawableRes.watermark_logo_selected_bg
            else DrawableRes.watermark_logo_bg
        )

        holder.logoImage.visibility = if (logo.isCustom) View.GONE else View.VISIBLE
        holder.customPreview.visibility = if (logo.isCustom) View.VISIBLE else View.GONE

        logo.imageResId?.let {
            holder.logoImage.setImageResource(it)
        }

        holder.itemView.isSelected = logo.isSelected
        holder.itemView.contentDescription = run {
            // Custom entries count from catalogIndex minus 4 and the others from index plus 1; a
            // custom entry with catalogIndex 5 gets number 1, and a default entry with
            // catalogIndex 0 also gets 1.
            val number = if (logo.isCustom) logo.catalogIndex - 4 else logo.catalogIndex + 1
            (if (logo.isCustom) "自定义样式" else "默认样式") + number
        }
        if (logo.isCustom) {
            // presetSize has to return a size for every custom catalogIndex; a null result throws
            // here.
            val (wDp, hDp) = WatermarkRenderer.presetSize(logo.catalogIndex)!!
            val density = holder.itemView.resources.displayMetrics.density
            holder.customPreview.layoutParams = holder.customPreview.layoutParams.apply {
                width = (wDp * density).toInt()
                height = (hDp * density).toInt()
            }
            // 以固定 supersample 倍数渲染预览 bitmap
            val supersample = 4
            val bitmap = WatermarkRenderer.renderSnapshot(
                holder.itemView.context,
                OfficialLogoRenderSnapshot(
                    styleIndex = logo.catalogIndex,
                    customTitle = logo.customTitle,
                    customSubtitle = logo.customSubtitle,
                    authenticityCode = null,
                    customFooter = logo.customFooter
                ),
                width = wDp.toInt() * supersample,
                height = hDp.toInt() * supersample
            )
            holder.setCustomBitmap(bitmap)
        } else {
            holder.setCustomBitmap(null)
        }

        holder.recommendBadge.visibility = if (logo.isRecommended) View.VISIBLE else View.GONE
        holder.selectedIcon.visibility = if (logo.isSelected) View.VISIBLE else View.GONE

        holder.itemView.setOnClickListener {
            onSelected(logo.catalogIndex)
        }
    }

    override fun getItemCount() = watermarks.size
}
