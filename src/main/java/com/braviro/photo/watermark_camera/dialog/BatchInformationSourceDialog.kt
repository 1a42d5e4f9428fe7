/*
 * Asks the user whether batch information should come from the current info or from the original
 * photo. The choice is reported through onSelected, and the cancel button calls onCancelled
 * instead. Each of the three buttons dismisses the dialog before calling its callback. Sizing and
 * dimming are reapplied in onStart every time the dialog is shown.
 */
package com.braviro.photo.watermark_camera.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.braviro.photo.watermark_camera.model.batch.BatchInformationSource
import app.binding.BatchInformationSourceBinding

class BatchInformationSourceDialog(
    context: Context,
    private val onSelected: (BatchInformationSource) -> Unit,
    private val onCancelled: () -> Unit,
) : Dialog(context) {

    private lateinit var binding: BatchInformationSourceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = BatchInformationSourceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // With cancelable set to false, neither back press nor an outside touch closes the dialog,
        // so onCancelled is reached only through the cancel button.
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Dismissing first means the selection callback runs while this dialog is already closing,
        // which leaves the callback free to open another screen or dialog.
        binding.btnCurrentInfo.setOnClickListener {
            dismiss()
            onSelected.invoke(BatchInformationSource.CURRENT_INFO)
        }
        binding.btnOriginalPhoto.setOnClickListener {
            dismiss()
            onSelected.invoke(BatchInformationSource.ORIGINAL_PHOTO)
        }
        binding.btnCancel.setOnClickListener {
            dismiss()
            onCancelled.invoke()
        }
    }

    override fun onStart() {
        super.onStart()
        window?.apply {
            // The width is 84% of the screen width, truncated; for example, a 1440 px screen gives
            // 1209 px (1209.6).
            setLayout(
                (this@BatchInformationSourceDialog.context.resources.displayMetrics.widthPixels * DIALOG_WIDTH_RATIO).toInt(),
                WindowManager.LayoutParams.WRAP_CONTENT,
            )
            setDimAmount(DIM_AMOUNT)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    private companion object {
        const val DIALOG_WIDTH_RATIO = 0.84f
        const val DIM_AMOUNT = 0.58f
    }
}
