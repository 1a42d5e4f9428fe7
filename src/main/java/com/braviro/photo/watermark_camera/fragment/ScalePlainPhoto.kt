/*
 * Rescales the photo to the given bounds and copies the scaled file into the gallery at the given
 * destination, returning whatever the scaler yields for that callback.
 */
package com.braviro.photo.watermark_camera.fragment

import android.content.Context
import android.net.Uri
import com.braviro.photo.watermark_camera.utils.GlideWatermarkUtils
import com.braviro.photo.watermark_camera.utils.JpegScaler
import com.braviro.photo.watermark_camera.utils.ScaleSpec
import java.io.File
import kotlin.jvm.internal.Ref

// 将照片缩放到目标尺寸后复制到相册，返回缩放回调的结果。
internal fun scalePlainPhoto(
    photoFile: Ref.ObjectRef<File>,
    plainBounds: ScaleSpec.Dimensions,
    cameraJpegQuality: Int,
    fragmentContext: Context?,
    photoFileNoWatermark: String,
) = JpegScaler.useResizedFile(photoFile.element, plainBounds, cameraJpegQuality) { scaledFile ->
    applyWatermark(fragmentContext, photoFileNoWatermark, scaledFile)
}

/**
 * Copies the scaled file to the gallery under the destination string; a null context throws
 * NullPointerException before copying.
 */
private fun applyWatermark(
    context: Context?,
    destinationUri: String,
    scaledFile: File,
): Uri? = GlideWatermarkUtils.copyFileToGallery(context!!, scaledFile, destinationUri)
