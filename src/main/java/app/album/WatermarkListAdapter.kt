/*
 * Shows watermark templates in a grid and turns a tap into a selection that is applied through the
 * view model shortly afterwards. A tap marks the key pending in WatermarkInfoViewModel, lets
 * WatermarkSelector update isSelected on list entries, and rebinds only the returned rows with a
 * selection payload. It then schedules the apply to run on the next pre-draw or after 100 ms,
 * whichever comes first. The apply runs at most once per tap and is skipped if a later tap has
 * replaced the pending key. A selected row inflates an edit overlay that opens the settings
 * dialog.
 */
package app.album

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.core.view.OneShotPreDrawListener
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.WatermarkGridItemBinding
import app.resources.ColorRes
import app.resources.DrawableRes
import app.watermark.view.IndustryThumbnailRenderer
import com.braviro.photo.watermark_camera.fragment.WatermarkSettingDialogFragment
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.WatermarkListItemInfo
import com.braviro.photo.watermark_camera.model.watermark.IndustryTemplateCatalog
import com.braviro.photo.watermark_camera.utils.WatermarkExporter
import com.braviro.photo.watermark_camera.utils.WatermarkSelector
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import kotlin.jvm.internal.Ref

class WatermarkListAdapter(
    private val fragmentManager: FragmentManager?,
    private val list: List<WatermarkListItemInfo>,
    private val watermarkInfoViewModel: WatermarkInfoViewModel,
    private val selectionHost: FragmentActivity
) : RecyclerView.Adapter<WatermarkListAdapter.WatermarkViewHolder>() {

    class WatermarkViewHolder(
        val binding: WatermarkGridItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Inflated from editOverlayStub the first time this holder shows a selected item, then
         * kept and only toggled, since a ViewStub can be inflated once.
         */
        var selectedOverlay: View? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WatermarkViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = WatermarkGridItemBinding.inflate(inflater, parent, false)
        return WatermarkViewHolder(binding)
    }

    override fun onBindViewHolder(holder: WatermarkViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun onBindViewHolder(
        holder: WatermarkViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        bindWithPayloads(holder, position, payloads)
    }

    override fun getItemCount() = list.size

    private fun bindItem(holder: WatermarkViewHolder, position: Int) {
        val item = list[position]

        holder.itemView.setOnClickListener { v ->
            onItemClick(holder, this, v)
        }
        // Each branch clears what the other sets, because a reused holder may last have shown the
        // other kind of item.
        if (IndustryTemplateCatalog.contains(item.watermarkKey)) {
            holder.binding.imageView.background = null
            holder.binding.imageView.scaleType = ImageView.ScaleType.FIT_XY
            holder.binding.imageView.setImageBitmap(
                IndustryThumbnailRenderer.renderThumbnail(
                    holder.itemView.context,
                    item.watermarkKey
                )
            )
        } else {
            holder.binding.imageView.setImageDrawable(null)
            holder.binding.imageView.setBackgroundResource(item.imgId)
        }
        holder.itemView.contentDescription = item.name
        holder.binding.ivNotEdit.visibility =
            if (item.watermarkKey == WatermarkKeyConfig.sign) View.VISIBLE else View.GONE
        holder.binding.tvName.text = item.name

        updateSelection(holder, item)
    }

    private fun bindWithPayloads(
        holder: WatermarkViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only a selection payload takes the light path; any other payload, or an empty list, goes
        // to super, which falls back to the full bind.
        if (payloads.contains(PAYLOAD_SELECTION_CHANGED)) {
            updateSelection(holder, list[position])
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    private fun updateSelection(holder: WatermarkViewHolder, item: WatermarkListItemInfo) {
        if (item.isSelected) {
            holder.binding.rootLayout.setBackgroundResource(DrawableRes.blue_16_stroke_corner_bg)
            val overlay = holder.selectedOverlay
                ?: holder.binding.editOverlayStub.inflate().also {
                    holder.selectedOverlay = it
                    it.setOnClickListener { v -> showSettingsDialog(v) }
                }
            overlay.visibility = View.VISIBLE
            holder.binding.tvName.setTextColor(
                holder.binding.tvName.context.getColor(ColorRes.text_selected)
            )
        } else {
            holder.binding.rootLayout.setBackgroundResource(0)
            holder.selectedOverlay?.visibility = View.GONE
            holder.binding.tvName.setTextColor(
                holder.binding.tvName.context.getColor(ColorRes.text_unselected)
            )
        }
    }

    private fun showSettingsDialog(view: View) {
        fragmentManager?.let { fm ->
            WatermarkSettingDialogFragment.newInstance(false).showDialog(fm)
        }
    }

    private fun onItemClick(holder: WatermarkViewHolder, adapter: WatermarkListAdapter, view: View) {
        val pos = holder.bindingAdapterPosition
        // A tap that comes during a pending layout or after removal gets NO_POSITION and is
        // dropped.
        if (pos == RecyclerView.NO_POSITION) return

        val watermarkKey = list[pos].watermarkKey
        adapter.selectWatermark(holder.itemView, watermarkKey)
    }

    fun selectWatermark(view: View, selectedKey: String) {
        if (view.rootView.findFocus() is EditText) {
            view.context.getSystemService(InputMethodManager::class.java)
                ?.hideSoftInputFromWindow(view.windowToken, 0)
            view.rootView.findFocus()?.clearFocus()
        }
        // The pending key is set before scheduling so that applyWatermarkOnce can tell whether
        // this tap is still the latest one.
        watermarkInfoViewModel.setPendingKey(selectedKey)
        val changedIndices = WatermarkSelector.markSelectedByKey(list, selectedKey)
        for (idx in changedIndices) {
            notifyItemChanged(idx, PAYLOAD_SELECTION_CHANGED)
        }
        scheduleApply(view, selectedKey)
    }

    private class DelayedRunnable(
        private val view: View,
        private val handler: Handler,
        private val runnable: Runnable
    ) : Runnable {
        override fun run() {
            // Removing the delayed post and posting again runs the apply on the next loop pass
            // after pre-draw instead of waiting out the delay.
            handler.removeCallbacks(runnable)
            handler.post(runnable)
        }
    }

    // 在下一次预绘制时或延时结束后执行，先到者生效
    private fun scheduleApply(view: View, key: String) {
        // Both paths share one runnable and one flag. For example, if the delay fires at 100 ms
        // before any pre-draw, the later pre-draw posts the runnable again, and the flag makes
        // that run return early.
        val applied = Ref.BooleanRef()
        val runnable = Runnable { applyWatermarkOnce(applied, key, view) }
        val handler = Handler(Looper.getMainLooper())
        OneShotPreDrawListener.add(view, DelayedRunnable(view, handler, runnable))
        handler.postDelayed(runnable, APPLY_DEBOUNCE_MS)
    }

    private fun applyWatermarkOnce(
        applied: Ref.BooleanRef,
        key: String,
        view: View
    ) {
        // The flag is set before the pending check, so a stale tap also uses up its one run; the
        // finally clears the pending key even if applying or recording throws.
        if (applied.element) return
        applied.element = true
        if (!watermarkInfoViewModel.isPendingKey(key)) return
        try {
            watermarkInfoViewModel.applyWatermark(selectionHost, key)
            WatermarkExporter.recordRecent(view.context, key)
        } finally {
            watermarkInfoViewModel.clearPendingKey(key)
        }
    }

    companion object {
        private const val APPLY_DEBOUNCE_MS = 100L
        private const val PAYLOAD_SELECTION_CHANGED = "watermark_selection_changed"
    }
}
