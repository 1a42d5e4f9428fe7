/*
 * Glide target that takes a decoded bitmap, makes a mutable ARGB_8888 copy, scales it to
 * targetSize through JpegScaler.useScaled and saves the scaled bitmap to the gallery with
 * BitmapSaver, passing photoFile's path as the EXIF source. Nothing is saved unless the fragment
 * is at least RESUMED, and any exception is logged rather than rethrown.
 */
package com.braviro.photo.watermark_camera.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.lifecycle.Lifecycle
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.braviro.photo.watermark_camera.utils.BitmapSaver
import com.braviro.photo.watermark_camera.utils.ScaleSpec
import com.braviro.photo.watermark_camera.utils.JpegScaler
import java.io.File
import kotlin.jvm.internal.Ref

class WatermarkSaveTarget(
    private val fragment: CameraFragment,
    private val targetSize: ScaleSpec.Dimensions,
    private val context: Context?,
    private val fileName: String,
    private val timestamp: Long,
    private val photoFile: Ref.ObjectRef<File>,
) : CustomTarget<Bitmap>() {
    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        try {
            // Glide can deliver after the user has left the screen; returning here happens before
            // any copy exists, so there is nothing to recycle.
            if (!fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                return
            }
            // 复制为可变的 ARGB_8888 Bitmap 再处理，无论成功与否都回收
            val bitmap = resource.copy(Bitmap.Config.ARGB_8888, true)
            try {
                JpegScaler.useScaled(bitmap!!, targetSize) { clean ->
                    applyWatermarkAndSave(
                        context = context,
                        fileName = fileName,
                        timestamp = timestamp,
                        photoFile = photoFile,
                        clean = clean
                    )
                }
            } finally {
                // The copy is recycled whether scaling or saving fails; the check skips the call
                // when the bitmap is already recycled.
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
        } catch (e: Exception) {
            Log.e("CameraFragment", "Error saving bitmap", e)
        }
    }

    /**
     * No view holds the delivered bitmap, so there is nothing to release when Glide clears the
     * load.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}

    private fun applyWatermarkAndSave(
        context: Context?,
        fileName: String,
        timestamp: Long,
        photoFile: Ref.ObjectRef<File>,
        clean: Bitmap,
    ): Boolean {
            // The timestamp passed to the constructor becomes createdAtMillis, and fileName is
            // used as the gallery display name.
            val isSaved =
                BitmapSaver.saveBitmapToGallery(
                    context = context!!,
                    bitmap = clean,
                    displayName = fileName,
                    createdAtMillis = timestamp,
                    exifSourcePath = photoFile.element.path,
                )
            return isSaved
    }
}
