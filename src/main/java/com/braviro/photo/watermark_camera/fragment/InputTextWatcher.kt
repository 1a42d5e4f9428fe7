package com.braviro.photo.watermark_camera.fragment

import android.text.Editable
import android.text.TextWatcher
import app.binding.EditMarkwaterDialogBinding

/**
 * Holds the fragment so each change can refresh the coordinate note.
 */
class InputTextWatcher internal constructor(
    private val binding: EditMarkwaterDialogBinding,
    private val fragment: EditWatermarkDialogFragment
) : TextWatcher {

    /** Does nothing when text is about to change. */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    /** Does nothing while text is changing. */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    /**
     * Updates the character count view after text has changed
     * and refreshes the coordinate note.
     */
    override fun afterTextChanged(text: Editable?) {
        val length = text?.length.toString()
        binding.inputLengthText.text = length
        // This runs on every edit; refreshCoordinateNote returns at once outside the coordinate
        // editor.
        fragment.refreshCoordinateNote()
    }
}
