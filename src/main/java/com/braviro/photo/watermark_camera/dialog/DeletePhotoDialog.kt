/*
 * A confirm/cancel dialog that forwards the user's choice to an optional Listener and then
 * dismisses itself. Back press and outside touches are disabled, so only its two buttons close it.
 * Click wiring is split into setupClickListeners, which depends on the binding already being
 * inflated.
 */
package com.braviro.photo.watermark_camera.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import app.binding.DeletePhotoDialogBinding
import app.resources.StyleRes

class DeletePhotoDialog(context: Context, themeResId: Int = StyleRes.dialog_policy) : Dialog(context, themeResId) {

    private lateinit var binding: DeletePhotoDialogBinding

    /**
     * Read at click time, so it may be set before or after the dialog is shown. While it is null,
     * both buttons only dismiss.
     */
    private var listener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 无标题（必须在 setContentView 之前调用）
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DeletePhotoDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // 横向占屏幕宽度的 90%，纵向自适应内容
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * 0.9).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Must run after the binding is assigned above, because the listeners attach to views
        // taken from that binding.
        setupClickListeners()
    }

    private fun setupClickListeners() {
        // 确定按钮：回调“确定”并关闭弹窗
        binding.confirmButton.setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
        // 取消按钮：回调“取消”并关闭弹窗
        binding.cancelButton.setOnClickListener {
            listener?.onCancel()
            dismiss()
        }
    }

    interface Listener {
        fun onCancel()
        fun onConfirm()
    }

    /**
     * Keeps only one listener; each call replaces the previous one.
     */
    fun setOnDialogActionListener(listener: Listener) {
        this.listener = listener
    }
}
