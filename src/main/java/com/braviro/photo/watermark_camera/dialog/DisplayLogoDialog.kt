/*
 * A two-button dialog where confirm runs onConfirmAction and then closes, and cancel only closes.
 * It stays cancelable, so back press also closes it without running the action.
 */
package com.braviro.photo.watermark_camera.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import app.binding.DisplayLogoDialogBinding
import app.resources.StyleRes

class DisplayLogoDialog(
    context: Context,
    themeResId: Int = StyleRes.dialog_policy,
    private val onConfirmAction: () -> Unit,
) : Dialog(context, themeResId) {

    /**
     * Public but assigned in onCreate, so accessing it before the dialog is created throws.
     */
    lateinit var binding: DisplayLogoDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DisplayLogoDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 设置 Dialog 的宽度为屏幕的 90%
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * 0.9).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        binding.cancelButton.setOnClickListener {
            dismiss()
        }

        // The action runs first and dismiss follows, so the action executes while the dialog is
        // still showing.
        binding.confirmButton.setOnClickListener {
            onConfirmAction.invoke()
            dismiss()
        }
    }
}
