/*
 * Corrects a raw stitch capture on disk: its pixels are first rotated from their EXIF data, then
 * writeExifOrientation is called with the capture orientation.
 */
package com.braviro.photo.watermark_camera.fragment

import com.braviro.photo.watermark_camera.utils.BitmapSaver
import com.braviro.photo.watermark_camera.utils.GlideWatermarkUtils
import com.braviro.photo.watermark_camera.utils.WatermarkPositionPolicy
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * 按拍摄时的镜头与方向校正原始拍摄文件。
 */
internal fun CoroutineScope.writeStitchExif(
    rawFile: File,
    capturedIsBack: Boolean?,
    captureOrientation: WatermarkPositionPolicy.OrientationMode,
    snapshotViewWatermark: GlideWatermarkUtils.ViewWatermark?,
    isHorizontal: Boolean,
) {
    // A null capturedIsBack counts as back-facing; only an explicit false selects the front lens.
    val isFront = capturedIsBack == false
    BitmapSaver.rotateImageByExif(rawFile, isFront)
    BitmapSaver.writeExifOrientation(
        rawFile,
        captureOrientation,
        snapshotViewWatermark != null && isHorizontal,
    )
}
