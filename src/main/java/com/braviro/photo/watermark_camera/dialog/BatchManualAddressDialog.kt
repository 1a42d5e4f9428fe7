/*
 * Collects a typed address and passes it to onApply. The dialog closes only when onApply returns
 * true, so the caller can reject an address and keep the dialog open for correction. Empty input
 * is rejected locally with an error shown on the field. The dialog stays cancelable, so back press
 * closes it without calling onApply.
 */
package com.braviro.photo.watermark_camera.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import app.binding.BatchManualAddressBinding
import app.resources.StringRes

class BatchManualAddressDialog(
    context: Context,
    private val onApply: (String) -> Boolean,
) : Dialog(context) {

    private lateinit var binding: BatchManualAddressBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = BatchManualAddressBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        binding.btnCancel.setOnClickListener { dismiss() }
        binding.btnApply.setOnClickListener {
            // A null text becomes empty through orEmpty, and trimming makes whitespace-only input
            // such as "   " count as empty.
            val address = binding.etAddress.text?.toString()?.trim().orEmpty()
            if (address.isEmpty()) {
                // Shows the error on the field and returns early, so onApply is never called with
                // an empty string.
                binding.etAddress.error = context.getString(StringRes.batch_address_manual_empty)
                return@setOnClickListener
            }
            // A false result leaves the dialog open with the typed text intact.
            if (onApply.invoke(address)) {
                dismiss()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        window?.apply {
            // The width is 86% of the screen width, truncated; for example, 1080 px gives 928 px
            // (928.8).
            setLayout(
                (this@BatchManualAddressDialog.context.resources.displayMetrics.widthPixels * DIALOG_WIDTH_RATIO).toInt(),
                WindowManager.LayoutParams.WRAP_CONTENT,
            )
            setDimAmount(DIM_AMOUNT)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    private companion object {
        const val DIALOG_WIDTH_RATIO = 0.86f
        const val DIM_AMOUNT = 0.58f
    }
}
