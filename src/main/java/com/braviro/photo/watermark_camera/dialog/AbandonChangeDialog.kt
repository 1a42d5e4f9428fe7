/*
 * Shows a confirm/cancel dialog whose title, body, button labels and confirm background can each
 * be overridden. It runs the caller's action only on confirm. Each override is applied in onCreate
 * only when it is non-null, so a null keeps whatever the inflated layout already shows.
 */
package com.braviro.photo.watermark_camera.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import app.binding.AbandonChangeDialogBinding
import app.resources.StyleRes

class AbandonChangeDialog(
    context: Context,
    themeResId: Int = StyleRes.dialog_policy,
    private val titleText: CharSequence? = null,
    private val contentText: CharSequence? = null,
    private val cancelText: CharSequence? = null,
    private val confirmText: CharSequence? = null,
    private val confirmBackgroundRes: Int? = null,
    private val onConfirmAction: () -> Unit,
) : Dialog(context, themeResId) {

    /**
     * Public but assigned only in onCreate, so reading it before the dialog is first created
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: AbandonChangeDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = AbandonChangeDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        titleText?.let { binding.tvTitle.text = it }
        contentText?.let { binding.tvContent.text = it }
        cancelText?.let { binding.btnCancel.text = it }
        confirmText?.let { binding.btnConfirm.text = it }
        confirmBackgroundRes?.let { binding.btnConfirm.setBackgroundResource(it) }

        // The width is 90% of the screen width, truncated to an int; for example, 1080 px gives
        // 972 px.
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * 0.9).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        binding.btnCancel.setOnClickListener {
            dismiss()
        }

        // The action runs before dismiss, so it executes while the dialog is still showing. Cancel
        // never reaches it.
        binding.btnConfirm.setOnClickListener {
            onConfirmAction.invoke()
            dismiss()
        }
    }
}
