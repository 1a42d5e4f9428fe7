/*
 * Shows a bottom-sheet dialog for adding or editing one custom watermark item, made of a title, a
 * content text and, for some watermarks, an insertion position. The factory methods pack the item
 * into arguments, initView rebuilds editingItem from them and fills the fields, and the Complete
 * button builds the new or changed item. That item is saved through CustomWatermarkManager under
 * the current watermark key only when the shared view model's shouldPersist() is true, and
 * onCompleted is then called either way. Delete follows the same path with onDeleted. The position
 * selector appears only when PlacementResolver treats the current key as reserved.
 */
package com.braviro.photo.watermark_camera.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.braviro.photo.watermark_camera.base.BaseBottomSheetDialogFragment
import com.braviro.photo.watermark_camera.model.watermark.CustomWatermarkItem
import com.braviro.photo.watermark_camera.utils.CustomWatermarkManager
import com.braviro.photo.watermark_camera.utils.CustomWatermarkPlacement
import com.braviro.photo.watermark_camera.utils.PlacementResolver
import com.braviro.photo.watermark_camera.utils.ToastHelper
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import app.binding.AddCustomOptionBinding

class AddCustomOptionDialogFragment : BaseBottomSheetDialogFragment<AddCustomOptionBinding>() {

    private val watermarkInfoViewModel: WatermarkInfoViewModel by activityViewModels()
    private val maxContentLength = 100
    /**
     * Null means add mode; it is set in initView only when the arguments carry a non-empty edit
     * id.
     */
    private var editingItem: CustomWatermarkItem? = null

    /**
     * Receives the resulting item and true when an existing item was edited, false when a new one
     * was added.
     */
    var onCompleted: ((CustomWatermarkItem, Boolean) -> Unit)? = null
    /**
     * Receives the id of the removed item.
     */
    var onDeleted: ((String) -> Unit)? = null


    /**
     * 返回所选的插入位置，非保留字段返回空字符串。
     */
    private fun selectedPlacement(): String {
        val currentKey = watermarkInfoViewModel.currentInfoData.value?.key
        if (!PlacementResolver.isReservedKey(currentKey)) return ""

        return when {
            // Anything other than a checked content radio maps to FOOTER, so if neither radio is
            // checked the footer value is stored.
            binding.rbContentArea.isChecked -> CustomWatermarkPlacement.CONTENT.persistedValue
            else -> CustomWatermarkPlacement.FOOTER.persistedValue
        }
    }

    /**
     * 根据当前编辑字段初始化对应的位置选项。
     */
    private fun setupPlacementSelector() {
        val currentInfo = watermarkInfoViewModel.currentInfoData.value
        val isReservedKey = PlacementResolver.isReservedKey(currentInfo?.key)
        // Hiding the row for non-reserved keys matches selectedPlacement, which returns an empty
        // string for them.
        binding.insertionPositionLayout.visibility = if (isReservedKey) android.view.View.VISIBLE else android.view.View.GONE
        if (!isReservedKey) return

        // In add mode editingItem is null, so the position comes from the key alone; each radio is
        // checked only when the resolved value equals its option.
        val placement = PlacementResolver.resolvePlacement(currentInfo?.key, editingItem?.placement)
        binding.rbContentArea.isChecked = placement == CustomWatermarkPlacement.CONTENT
        binding.rbFooterArea.isChecked = placement == CustomWatermarkPlacement.FOOTER
    }

    /**
     * For example, 12 characters shows "12/100"; the clear button is hidden while the content is
     * empty.
     */
    private fun updateCounter(count: Int) {
        binding.tvCounter.text = "$count/$maxContentLength"
        binding.tvClear.visibility = if (count == 0) View.GONE else View.VISIBLE
    }

    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): AddCustomOptionBinding {
        return AddCustomOptionBinding.inflate(inflater, container, false)
    }

    override fun initData() {
    }

    override fun initListeners() {
        // 关闭按钮
        binding.closeLayout.setOnClickListener { dismiss() }

        // 清空内容按钮
        binding.tvClear.setOnClickListener { binding.etContent.setText("") }

        // 删除按钮
        binding.tvDelete.setOnClickListener {
            // Does nothing in add mode, where the delete button is also hidden.
            val currentEditingItem = editingItem ?: return@setOnClickListener
            
            val currentInfo = watermarkInfoViewModel.currentInfoData.value
            val currentKey = currentInfo?.key
            
            // 仅在需要持久化时删除已保存的数据
            if (watermarkInfoViewModel.shouldPersist()) {
                // The item is found by the current watermark key together with its id.
                CustomWatermarkManager.deleteItem(currentKey, currentEditingItem.id)
            }

            // 无论是否持久化，都回调通知删除
            onDeleted?.invoke(currentEditingItem.id)

            dismiss()
        }

        binding.etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val length = s?.length ?: 0
                // Extra text is cut off in place: pasting 130 characters deletes indices 100 to
                // 130, leaving 100 and showing "100/100". The delete fires this watcher again, and
                // that second pass sees exactly 100 characters.
                val finalCount = if (length > maxContentLength) {
                    s?.delete(maxContentLength, length)
                    maxContentLength
                } else {
                    length
                }
                updateCounter(finalCount)
            }
        })

        // 完成按钮
        binding.btnComplete.setOnClickListener {
            val title = binding.etTitle.text.toString()
            val content = binding.etContent.text.toString()

            // Only the title is required; the content may be empty.
            if (title.isBlank()) {
                ToastHelper.showCenterToast(requireContext(), "请输入标题")
                return@setOnClickListener
            }

            // 当前水印的 key
            val currentInfo = watermarkInfoViewModel.currentInfoData.value
            val currentKey = currentInfo?.key

            val targetItem = editingItem
            val isEdit = targetItem != null
            // Returns an empty string when the current key is not reserved.
            val placement = selectedPlacement()
            val updatedItem = if (targetItem != null) {
                // 插入位置未变时保留原有的排序锚点
                targetItem.copy(
                    title = title,
                    content = content,
                    placement = placement,
                    beforeOptionId = if (
                        PlacementResolver.resolvePlacement(currentKey, targetItem.placement) ==
                        PlacementResolver.resolvePlacement(currentKey, placement)
                    ) {
                        // The resolved positions are compared rather than the raw strings, so two
                        // stored values that resolve to the same position still keep the anchor.
                        targetItem.beforeOptionId
                    } else {
                        // A change of position drops the anchor, for example from CONTENT to
                        // FOOTER.
                        null
                    }
                )
            } else {
                // A new item takes a fresh id from generateId and is given no beforeOptionId.
                CustomWatermarkItem(
                    id = CustomWatermarkManager.generateId(),
                    title = title,
                    content = content,
                    placement = placement
                )
            }

            // 仅在需要持久化时保存数据
            if (watermarkInfoViewModel.shouldPersist()) {
                // When the view model is in edit mode, replaceItem receives both the old and the
                // new item. Other edits go through updateItem, and new items go through addItem.
                if (targetItem != null && watermarkInfoViewModel.isEditMode) {
                    CustomWatermarkManager.replaceItem(currentKey, targetItem, updatedItem)
                } else if (isEdit) {
                    CustomWatermarkManager.updateItem(currentKey, updatedItem)
                } else {
                    CustomWatermarkManager.addItem(currentKey, updatedItem)
                }
            }

            // 无论是否持久化，都回调通知结果
            onCompleted?.invoke(updatedItem, isEdit)

            dismiss()
        }
    }

    override fun initView() {
        // 解析编辑模式参数
        val editId = arguments?.getString(KEY_EDIT_ID)
        // A null or empty id opens the dialog in add mode.
        if (!editId.isNullOrEmpty()) {
            editingItem = CustomWatermarkItem(
                id = editId,
                title = arguments?.getString(KEY_EDIT_TITLE) ?: "",
                content = arguments?.getString(KEY_EDIT_CONTENT) ?: "",
                isShow = arguments?.getBoolean(KEY_EDIT_SHOW, true) ?: true,
                placement = arguments?.getString(KEY_EDIT_PLACEMENT).orEmpty(),
                beforeOptionId = arguments?.getString(KEY_EDIT_BEFORE_OPTION_ID)
            )
            binding.tvTitle.text = "修改自定义选项"
            binding.tvDelete.visibility = View.VISIBLE
            binding.etTitle.hint = "项目名称"
            
            // 回显已有数据
            binding.etTitle.setText(editingItem?.title)
            binding.etContent.setText(editingItem?.content)
            // The counter is set from the restored content length.
            updateCounter(editingItem?.content?.length ?: 0)
        } else {
            binding.tvTitle.text = "添加自定义选项"
            binding.tvDelete.visibility = View.GONE
            updateCounter(0)
        }

        // This runs after editingItem is assigned, because the selector reads editingItem's stored
        // placement.
        setupPlacementSelector()
    }

    companion object {
        /**
         * These argument keys carry the edited item's fields, and initView reads them back.
         */
        private const val KEY_EDIT_ID = "key_edit_id"
        private const val KEY_EDIT_TITLE = "key_edit_title"
        private const val KEY_EDIT_CONTENT = "key_edit_content"
        private const val KEY_EDIT_SHOW = "key_edit_show"
        private const val KEY_EDIT_PLACEMENT = "key_edit_placement"
        private const val KEY_EDIT_BEFORE_OPTION_ID = "key_edit_before_option_id"

        /**
         * Sets only the base dialog's display flags and no edit id, so the dialog opens in add
         * mode.
         */
        fun newInstance(): AddCustomOptionDialogFragment {
            return AddCustomOptionDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(showMaskKey, true)
                    putBoolean(setSoftInputModeKey, true)
                    putBoolean(keepActionVisibleAboveImeKey, true)
                }
            }
        }

        /**
         * Writes every field of the item into the arguments, so initView can rebuild it as
         * editingItem with the same id and anchor.
         */
        fun newEditInstance(item: CustomWatermarkItem): AddCustomOptionDialogFragment {
            return AddCustomOptionDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(showMaskKey, true)
                    putBoolean(setSoftInputModeKey, true)
                    putBoolean(keepActionVisibleAboveImeKey, true)
                    putString(KEY_EDIT_ID, item.id)
                    putString(KEY_EDIT_TITLE, item.title)
                    putString(KEY_EDIT_CONTENT, item.content)
                    putBoolean(KEY_EDIT_SHOW, item.isShow)
                    putString(KEY_EDIT_PLACEMENT, item.placement)
                    putString(KEY_EDIT_BEFORE_OPTION_ID, item.beforeOptionId)
                }
            }
        }
    }
}
