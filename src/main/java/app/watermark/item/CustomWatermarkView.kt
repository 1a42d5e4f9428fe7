/*
 * Represents a user-defined watermark row backed by a CustomWatermarkItem rather than the view
 * model's item info. customItem is lateinit, so setCustomItem must run before getCustomItem,
 * openEditor or any checkbox change, or those calls throw. Editing is handed to the
 * onEditCustomItem callback. Checkbox changes write isShow back into the item before the listener
 * is told.
 */
package app.watermark.item

import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.FragmentManager
import com.braviro.photo.watermark_camera.model.watermark.CustomWatermarkItem
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import app.binding.WatermarkSettingItemBinding
import watermark.WatermarkItemView

class CustomWatermarkView @JvmOverloads constructor(
    context: Context,
    watermarkViewmodel: WatermarkInfoViewModel,
    manager: FragmentManager?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WatermarkItemView(context, watermarkViewmodel, manager, attrs, defStyleAttr) {

    private lateinit var customItem: CustomWatermarkItem

    var onEditCustomItem: ((CustomWatermarkItem) -> Unit)? = null

    fun getCustomItem(): CustomWatermarkItem {
        return customItem
    }

    override fun bindExtras(binding: WatermarkSettingItemBinding, waterMarkItemInfo: WatermarkItemInfo) {
    }

    fun setCustomItem(item: CustomWatermarkItem) {
        customItem = item
        binding.tvName.text = item.title
        binding.tvValue.text = item.content
        // The old listener is dropped before isChecked is set, so filling the row reports no
        // change the user never made. setCheckBoxListener must be called again afterwards, or
        // toggles are no longer reported.
        binding.checkBox.setOnCheckedChangeListener(null)
        binding.checkBox.isChecked = item.isShow
        binding.checkBox.isEnabled = true
        binding.ivArrow.visibility = VISIBLE
    }

    override fun openEditor(key: String?) {
        onEditCustomItem?.invoke(customItem)
    }

    fun setCheckBoxListener(listener: (Boolean) -> Unit) {
        binding.checkBox.setOnCheckedChangeListener { _, isChecked ->
            customItem.isShow = isChecked
            listener(isChecked)
        }
        // A tap anywhere on the checkbox layout flips the box, and the flip goes through the
        // checked-change listener above.
        binding.checkBoxLayout.setOnClickListener {
            binding.checkBox.isChecked = !binding.checkBox.isChecked
        }
    }
}
