/*
 * A confirm/cancel dialog that reports the user's choice to an optional Listener set after
 * construction. Back press and outside touches cannot close it. Each button calls its listener
 * method and then dismisses the dialog. If no listener is set, the buttons only dismiss.
 */
package com.braviro.photo.watermark_camera.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import app.binding.DialogConfirmPhotoKeepBinding
import app.resources.StyleRes

class ConfirmPhotoKeepDialog(context: Context, themeResId: Int = StyleRes.dialog_policy) : Dialog(context, themeResId) {

    private lateinit var binding: DialogConfirmPhotoKeepBinding

    /**
     * Stays null until setOnDialogActionListener is called. The safe calls let both buttons work
     * without a listener.
     */
    private var listener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DialogConfirmPhotoKeepBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The width is 90% of the screen width, truncated; for example, 1080 px gives 972 px.
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * 0.9).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        binding.btnConfirm.setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
        binding.btnCancel.setOnClickListener {
            listener?.onCancel()
            dismiss()
        }
    }

    interface Listener {
        fun onCancel()
        fun onConfirm()
    }

    /**
     * The listener is read at click time, so this can be called before or after show. A later call
     * replaces the earlier listener.
     */
    fun setOnDialogActionListener(listener: Listener) {
        this.listener = listener
    }
}
