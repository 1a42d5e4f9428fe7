/*
 * Post-processes a saved camera JPEG in place: EXIF tags are read before any rewrite, the pixels
 * are rotated (a null lens flag counts as the back camera), an orientation tag is written, an
 * unwatermarked shot with bounds is rescaled, and time tags plus the preserved tags are written
 * last. Every step reads the path from the shared file reference, and a null context throws before
 * the file is touched.
 */
package com.braviro.photo.watermark_camera.fragment

import android.content.Context
import android.system.Os
import com.braviro.photo.watermark_camera.utils.BitmapSaver
import com.braviro.photo.watermark_camera.utils.ExifWriter
import com.braviro.photo.watermark_camera.utils.GlideWatermarkUtils
import com.braviro.photo.watermark_camera.utils.JpegScaler
import com.braviro.photo.watermark_camera.utils.ScaleSpec
import com.braviro.photo.watermark_camera.utils.WatermarkPositionPolicy
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * 拍照保存后处理照片：读取原有 EXIF 字段、按镜头方向旋转、写入方向字段，
 * 无水印时按目标尺寸缩放，最后写回时间字段与原有 EXIF 字段。
 */
internal fun processCapturedPhoto(
    fragmentContext: Context?,
    photoFile: Ref.ObjectRef<File>,
    capturedIsBack: Boolean?,
    captureOrientation: WatermarkPositionPolicy.OrientationMode,
    viewWatermark: Ref.ObjectRef<GlideWatermarkUtils.ViewWatermark?>,
    isHorizontal: Boolean,
    plainBounds: ScaleSpec.Dimensions?,
    cameraJpegQuality: Int,
    capturedAtMillis: Long,
) {
    // （1）读 EXIF 保留字段
    val preservedExifTags = ExifWriter.readExifTags(fragmentContext!!, photoFile.element.path)
    // （2）旋转适配 EXIF
    BitmapSaver.rotateImageByExif(photoFile.element, !(capturedIsBack ?: true))
    // （3）写方向字段
    BitmapSaver.writeExifOrientation(
        file = photoFile.element,
        orientation = captureOrientation,
        isPreCamera = viewWatermark.element != null && isHorizontal,
    )
    // （4）无水印则缩放
    if (viewWatermark.element == null && plainBounds != null) {
        // The scaled result is moved over the original path, so the final EXIF write still targets
        // the same file.
        JpegScaler.useResizedFile(photoFile.element, plainBounds, cameraJpegQuality) { scaledFile ->
            renamePhotoFile(photoFile, scaledFile)
        }
    }
    // （5）写时间字段及保留的 EXIF 字段
    val timeTags = ExifWriter.buildTimeTags(capturedAtMillis)
    ExifWriter.writeFileTags(photoFile.element, timeTags + preservedExifTags)
}

private fun renamePhotoFile(photoFile: Ref.ObjectRef<File>, scaledFile: File) {
    // The rename is skipped when the scaler returned the original file; Os.rename overwrites the
    // destination and throws ErrnoException on failure.
    if (scaledFile != photoFile.element) {
        Os.rename(scaledFile.path, photoFile.element.path)
    }
}
