/*
 * Lets the user crop an image passed in by Uri and returns the saved file's path to the calling
 * activity. start launches the screen for a result. The OK button starts an async crop to a PNG.
 * The completion listener passes the bitmap to CropViewModel for saving. The saveResult observer
 * either sets RESULT_OK and finishes, or re-enables OK. cropInProgress and the OK button's enabled
 * state are shared by the click handler and both failure paths.
 */
package com.braviro.photo.watermark_camera.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import app.binding.CropActivityBinding
import app.ui.setupPageStatusBar
import com.canhub.cropper.CropImageView
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.utils.ToastHelper
import com.braviro.photo.watermark_camera.viewmodel.CropViewModel
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar

class CropActivity : BaseActivity() {
    private lateinit var binding: CropActivityBinding
    private val cropViewModel: CropViewModel by viewModels()
    /**
     * Set when OK is tapped and cleared only on a crop or save failure, so a second tap cannot
     * start another crop while one is running.
     */
    private var cropInProgress = false

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR)
            .init()

        super.onCreate(savedInstanceState)
        setupPageStatusBar()
        binding = CropActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.cancelImage.setOnClickListener {
            finish()
        }
        binding.okImage.setOnClickListener {
            if (cropInProgress) return@setOnClickListener
            cropInProgress = true
            binding.okImage.isEnabled = false
            // RESIZE_INSIDE keeps the aspect ratio and shrinks only oversized crops. For example,
            // a 4000x3000 crop becomes 2048x1536.
            binding.cropImageView.croppedImageAsync(
                Bitmap.CompressFormat.PNG,
                100,
                MAX_BRAND_IMAGE_EDGE_PX,
                MAX_BRAND_IMAGE_EDGE_PX,
                CropImageView.RequestSizeOptions.RESIZE_INSIDE,
                null
            )
        }
        binding.cropImageView.setOnCropImageCompleteListener { _, result ->
            val croppedBitmap = result.bitmap
            // On failure, restore the button so the user can retry.
            if (!result.isSuccessful || croppedBitmap == null) {
                cropInProgress = false
                binding.okImage.isEnabled = true
                ToastHelper.showCenterToast(this, "剪裁失败")
                return@setOnCropImageCompleteListener
            }
            // The session flag comes from the launch intent and defaults to false when absent.
            cropViewModel.saveBitmapToPrivateFile(
                this,
                croppedBitmap,
                intent.getBooleanExtra(EXTRA_SESSION_SCOPED, false)
            )
        }
        binding.cropImageView.setImageUriAsync(intent.getParcelableExtra("data"))

        // savedFilePath is read only on success, then returned under EXTRA_OUTPUT_PATH.
        cropViewModel.saveResult.observe(this) { success ->
            if (success) {
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra(EXTRA_OUTPUT_PATH, cropViewModel.savedFilePath)
                )
                finish()
            } else {
                cropInProgress = false
                binding.okImage.isEnabled = true
                ToastHelper.showCenterToast(this, "剪裁失败")
            }
        }
    }

    companion object {
        private const val MAX_BRAND_IMAGE_EDGE_PX = 2048
        const val EXTRA_OUTPUT_PATH = "crop_output_path"
        private const val EXTRA_SESSION_SCOPED = "crop_session_scoped"

        fun getRequestCode(): Int = 1001

        fun start(context: Activity, data: Uri, sessionScoped: Boolean) {
            val intent = Intent(context, CropActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra(EXTRA_SESSION_SCOPED, sessionScoped)
            // The caller should match 1001 in its onActivityResult.
            context.startActivityForResult(
                intent, getRequestCode()
            )
        }
    }
}
