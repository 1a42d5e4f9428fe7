/*
 * Edits a watermark title of up to 10 characters in a bottom sheet and hands it back through the
 * onNameChanged callback rather than a fragment result. newInstance stores the current name, and
 * initView loads it and sets the caret and counter. The text watcher cuts off any overflow and
 * updates the counter. The complete button rejects blank names and otherwise passes the text on as
 * typed before dismissing.
 */
package com.braviro.photo.watermark_camera.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.WatermarkNameDialogBinding
import com.braviro.photo.watermark_camera.base.BaseBottomSheetDialogFragment
import com.braviro.photo.watermark_camera.utils.ToastHelper

class EditWatermarkNameDialogFragment : BaseBottomSheetDialogFragment<WatermarkNameDialogBinding>() {

    /**
     * The limit is enforced by the text watcher rather than an InputFilter, and it also serves as
     * the counter's denominator.
     */
    private val maxLength = 10
    /**
     * The caller sets this after creating the dialog; if it stays null, completing just closes the
     * sheet.
     */
    var onNameChanged: ((String) -> Unit)? = null

    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): WatermarkNameDialogBinding {
        return WatermarkNameDialogBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        val currentName = arguments?.getString(KEY_NAME).orEmpty()
        binding.nameInput.setText(currentName)
        // Both values are clamped to the limit, e.g. a 13-character name puts the caret at 10 and
        // shows 10/10.
        binding.nameInput.setSelection(currentName.length.coerceAtMost(maxLength))
        updateCounter(currentName.length.coerceAtMost(maxLength))
    }

    override fun initData() = Unit

    override fun initListeners() {
        binding.closeLayout.setOnClickListener {
            dismiss()
        }

        binding.nameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                val length = s?.length ?: 0
                if (length > maxLength) {
                    // Deleting from the Editable inside afterTextChanged fires this method again
                    // with length 10; e.g. pasting up to 14 characters cuts the text back to 10
                    // and the counter ends at 10/10.
                    s?.delete(maxLength, length)
                    updateCounter(maxLength)
                } else {
                    updateCounter(length)
                }
            }
        })

        binding.completeButton.setOnClickListener {
            val name = binding.nameInput.text.toString()
            // Only blank names are rejected; leading or trailing spaces are kept and passed on as
            // typed.
            if (name.isBlank()) {
                ToastHelper.showCenterToast(requireContext(), "请输入标题")
                return@setOnClickListener
            }
            onNameChanged?.invoke(name)
            dismiss()
        }
    }

    private fun updateCounter(length: Int) {
        // Shows the count against the limit, e.g. "7/10".
        binding.counterText.text = "$length/$maxLength"
    }

    companion object {
        private const val KEY_NAME = "key_name"

        fun newInstance(currentName: String): EditWatermarkNameDialogFragment {
            return EditWatermarkNameDialogFragment().apply {
                arguments = Bundle().apply {
                    // Only the mask and soft-input flags go with the name; no height limit is
                    // requested here.
                    putBoolean(showMaskKey, true)
                    putBoolean(setSoftInputModeKey, true)
                    putString(KEY_NAME, currentName)
                }
            }
        }
    }
}
