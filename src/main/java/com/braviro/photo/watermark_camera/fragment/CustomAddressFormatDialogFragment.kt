/*
 * Bottom sheet for typing a custom address text of at most 100 characters, prefilled from the text
 * given to newInstance, with a live character counter. On completion the trimmed text goes to
 * LocationFormatHistory.saveCustomFormat. When that returns false, a toast is shown and the sheet
 * stays open. Otherwise the text is set and selected as the city in the activity-scoped
 * RefreshLocationViewModel, sent as a fragment result on the parent fragment manager, and the
 * sheet dismisses.
 */
package com.braviro.photo.watermark_camera.fragment

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.binding.EditMarkwaterDialogBinding
import com.braviro.photo.watermark_camera.activity.VideoWatermarkActivity
import com.braviro.photo.watermark_camera.base.BaseBottomSheetDialogFragment
import com.braviro.photo.watermark_camera.utils.LocationFormatHistory
import com.braviro.photo.watermark_camera.utils.ToastHelper
import com.braviro.photo.watermark_camera.viewmodel.RefreshLocationViewModel

/**
 * 自定义地址描述：输入的文字作为城市部分显示，并记入自定义历史。
 * 保存后以 "custom-address-format-saved" 通知地址格式弹窗。
 */
class CustomAddressFormatDialogFragment : BaseBottomSheetDialogFragment<EditMarkwaterDialogBinding>() {
    /**
     * Activity-scoped, so the city update reaches other fragments of the same activity that use
     * this view model, such as the location sheet.
     */
    private val refreshLocationViewModel by activityViewModels<RefreshLocationViewModel>()

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): EditMarkwaterDialogBinding {
        return EditMarkwaterDialogBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        // A missing argument gives an empty field, and longer text is cut to the limit: a
        // 120-character text keeps its first 100 characters.
        val current = arguments?.getString(KEY_TEXT).orEmpty().take(MAX_LENGTH)
        binding.editNameText.visibility = View.GONE
        binding.titleText.text = "自定义"
        binding.historyList.visibility = View.GONE
        // The length filter caps typing and pasting at MAX_LENGTH, which matches the "/100" limit
        // label.
        binding.inputField.filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH))
        binding.inputField.setText(current)
        // Puts the cursor after the prefilled text.
        binding.inputField.setSelection(current.length)
        // The counter starts at the prefilled length; afterTextChanged keeps it current from then
        // on.
        binding.inputLengthText.setText(current.length.toString())
        binding.inputLimitText.text = "/$MAX_LENGTH"
    }

    override fun initData() = Unit

    override fun initListeners() {
        binding.closeLayout.setOnClickListener { dismiss() }
        binding.cleanText.setOnClickListener { binding.inputField.setText("") }
        binding.inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // Counts the untrimmed text, so leading and trailing spaces are counted even
                // though they are trimmed on save.
                binding.inputLengthText.setText((s?.length ?: 0).toString())
            }
        })
        binding.completeButton.setOnClickListener {
            // The saved text is trimmed, so "  Park  " is stored, set as the city and returned as
            // "Park".
            val text = binding.inputField.text.toString().trim()
            // The video editor keeps its own selection; the camera selects the custom format.
            if (!LocationFormatHistory.saveCustomFormat(text, activity !is VideoWatermarkActivity)) {
                ToastHelper.showCenterToast(requireContext(), "请输入自定义内容")
                return@setOnClickListener
            }
            // The same trimmed text that was saved is pushed as the selected city.
            refreshLocationViewModel.updateCity(text, select = true)
            // The listener must be registered on the parent fragment manager under RESULT_KEY; the
            // text is under RESULT_TEXT.
            parentFragmentManager.setFragmentResult(
                RESULT_KEY,
                Bundle().apply { putString(RESULT_TEXT, text) }
            )
            dismiss()
        }
    }

    companion object {
        const val RESULT_KEY = "custom-address-format-saved"
        const val RESULT_TEXT = "text"
        private const val KEY_TEXT = "custom_address_text"
        private const val MAX_LENGTH = 100

        /**
         * Stores the initial text and the base-sheet flags, with 0.62f under setMaxHeightNumKey.
         */
        fun newInstance(text: String): CustomAddressFormatDialogFragment {
            return CustomAddressFormatDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_TEXT, text)
                    putBoolean(showMaskKey, true)
                    putBoolean(setSoftInputModeKey, true)
                    putBoolean(keepActionVisibleAboveImeKey, true)
                    putBoolean(setMaxHeightKey, true)
                    putFloat(setMaxHeightNumKey, 0.62f)
                }
            }
        }
    }
}
