/*
 * Presents the result of a batch export with an optional success icon and an optional retry
 * button. Back press and outside touches are disabled, so the user can leave only through Done or
 * Retry. Text, visibility and click handlers are set once in onCreate. Window size and dimming are
 * applied in onStart, which runs each time the dialog is shown.
 */
package com.braviro.photo.watermark_camera.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import app.binding.BatchExportSummaryDialogBinding

class BatchExportSummaryDialog(
    context: Context,
    private val title: CharSequence,
    private val message: CharSequence,
    private val showSuccessIcon: Boolean,
    private val showRetry: Boolean,
    private val onDone: () -> Unit,
    private val onRetry: () -> Unit,
) : Dialog(context) {

    private lateinit var binding: BatchExportSummaryDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = BatchExportSummaryDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Replaces the themed window background with a transparent one, so only the layout's own
        // drawing is visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        binding.tvTitle.text = title
        binding.tvMessage.text = message
        // GONE rather than INVISIBLE, so a hidden icon or retry button takes up no space in the
        // layout.
        binding.ivSuccess.visibility = if (showSuccessIcon) View.VISIBLE else View.GONE
        binding.btnRetry.visibility = if (showRetry) View.VISIBLE else View.GONE

        // Done calls its callback before dismissing. Retry dismisses first and only then calls
        // onRetry.
        binding.btnDone.setOnClickListener {
            onDone.invoke()
            dismiss()
        }
        binding.btnRetry.setOnClickListener {
            dismiss()
            onRetry.invoke()
        }
    }

    override fun onStart() {
        super.onStart()
        window?.apply {
            // The width is 84% of the screen width, truncated; for example, 1080 px gives 907 px
            // (907.2).
            setLayout(
                (this@BatchExportSummaryDialog.context.resources.displayMetrics.widthPixels * DIALOG_WIDTH_RATIO).toInt(),
                WindowManager.LayoutParams.WRAP_CONTENT,
            )
            // The dim amount only takes effect because FLAG_DIM_BEHIND is added next.
            setDimAmount(DIM_AMOUNT)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    private companion object {
        const val DIALOG_WIDTH_RATIO = 0.84f
        const val DIM_AMOUNT = 0.58f
    }
}
