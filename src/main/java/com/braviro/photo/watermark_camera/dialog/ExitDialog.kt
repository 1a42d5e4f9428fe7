/*
 * Shows a confirmation dialog sized to 90% of the screen width. Confirm runs the caller's callback
 * and then dismisses, while cancel only dismisses.
 */
package com.braviro.photo.watermark_camera.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import app.resources.StyleRes
import app.binding.ExitDialogBinding

class ExitDialog(
    context: Context,
    style: Int = StyleRes.dialog_policy,
    private val onConfirmAction: () -> Unit
) : Dialog(context, style) {

    lateinit var binding: ExitDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ExitDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window?.apply {
            val width = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        binding.cancelButton.setOnClickListener {
            dismiss()
        }

        binding.confirmButton.setOnClickListener {
            // The callback runs before dismiss, so it executes while the dialog is still showing.
            onConfirmAction.invoke()
            dismiss()
        }
    }
}
