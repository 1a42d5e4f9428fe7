/*
 * Lets the user edit an authenticity text of at most 30 characters in a bottom sheet and returns
 * it through the fragment result API under REQUEST_KEY. newInstance stores the current text and
 * asks the base sheet for a mask, soft-input handling and a height limit. initView reuses a shared
 * edit layout and hides its name field and history list. The text passes through
 * LocationTextFormatter both when it is loaded and when it is returned, and a live counter tracks
 * its length.
 */
package com.braviro.photo.watermark_camera.fragment

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.EditMarkwaterDialogBinding
import com.braviro.photo.watermark_camera.base.BaseBottomSheetDialogFragment
import com.braviro.photo.watermark_camera.utils.LocationTextFormatter
import com.braviro.photo.watermark_camera.utils.ToastHelper

class EditAuthenticityDialogFragment : BaseBottomSheetDialogFragment<EditMarkwaterDialogBinding>() {

    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): EditMarkwaterDialogBinding {
        return EditMarkwaterDialogBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        val current = LocationTextFormatter.instance.formatLocation(
            arguments?.getString(KEY_CURRENT)
        )
        binding.editNameText.visibility = View.GONE
        binding.titleText.text = "防伪文案"
        binding.historyList.visibility = View.GONE
        // The length filter caps typed and pasted text at 30 characters, matching the "/30" limit
        // shown next to the counter.
        binding.inputField.filters = arrayOf(InputFilter.LengthFilter(30))
        binding.inputField.setText(current)
        binding.inputField.setSelection(current.length)
        // The counter is seeded directly for the preloaded text; afterTextChanged keeps it in step
        // after that.
        binding.inputLengthText.setText(current.length.toString())
        binding.inputLimitText.text = "/30"
    }

    override fun initData() = Unit

    override fun initListeners() {
        binding.closeLayout.setOnClickListener {
            dismiss()
        }
        binding.cleanText.setOnClickListener {
            // Clearing goes through setText, so the text watcher resets the counter to 0.
            binding.inputField.setText("")
        }
        binding.inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                binding.inputLengthText.setText((s?.length ?: 0).toString())
            }
        })
        binding.completeButton.setOnClickListener {
            // The text is trimmed, so input made only of spaces counts as empty; the trimmed text
            // is also what gets returned.
            val text = binding.inputField.text.toString().trim()
            if (text.isEmpty()) {
                ToastHelper.showCenterToast(
                    requireContext(),
                    "请输入防伪文案"
                )
                return@setOnClickListener
            }
            // The result goes to the parent fragment manager, so the caller must listen for
            // REQUEST_KEY there; after the empty-input toast the sheet stays open instead.
            parentFragmentManager.setFragmentResult(
                REQUEST_KEY,
                Bundle().apply {
                    putString(RESULT_TEXT, LocationTextFormatter.instance.formatLocation(text))
                }
            )
            dismiss()
        }
    }

    companion object {
        const val REQUEST_KEY = "edit_authenticity_result"
        const val RESULT_TEXT = "authenticity_text"
        private const val KEY_CURRENT = "authenticity_current"

        fun newInstance(current: String): EditAuthenticityDialogFragment {
            return EditAuthenticityDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_CURRENT, current)
                    // Besides the current text, the bundle carries flags for the base sheet: a
                    // mask, soft input mode, keeping the action row above the keyboard, and a 0.62
                    // height factor.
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
