/*
 * Shrinks or center-crops camera JPEGs, either in memory or through a temporary re-encoded file.
 * useScaled and useResizedFile fit a bitmap or file into ScaleSpec.Dimensions, and useCroppedFile
 * cuts a file to a PhotoAspectRatio. Both file paths go through reencode. It decodes the source,
 * writes a temp JPEG in the same directory, copies capture EXIF tags and orientation, passes the
 * temp file to deliver, and then deletes it. The delivered file is therefore usable only inside
 * deliver. When nothing needs to change, the original bitmap or file is passed through.
 */
package com.braviro.photo.watermark_camera.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.IOException
import kotlin.math.roundToInt

object JpegScaler {
    fun <R> useScaled(
        source: Bitmap,
        target: ScaleSpec.Dimensions?,
        deliver: (Bitmap) -> R,
    ): R {
        // A null target, or a fit equal to the source size, delivers source itself. Only a newly
        // scaled copy is recycled after deliver returns, so deliver must not keep it.
        val fitted = target?.scaleToFit(source.width, source.height)
            ?: return deliver(source)
        if (fitted.width == source.width && fitted.height == source.height) {
            return deliver(source)
        }
        val scaled = Bitmap.createScaledBitmap(source, fitted.width, fitted.height, true)
        return try {
            deliver(scaled)
        } finally {
            scaled.recycle()
        }
    }

    fun writeJpeg(
        file: File,
        quality: Int,
        fitted: Bitmap,
    ) {
        file.outputStream().use { output ->
            if (!fitted.compress(Bitmap.CompressFormat.JPEG, quality, output)) {
                // A false result from compress becomes an IOException; use closes the stream
                // either way.
                throw IOException("Unable to encode camera JPEG")
            }
        }
    }

    fun <R> useResizedFile(
        source: File,
        target: ScaleSpec.Dimensions?,
        quality: Int,
        deliver: (File) -> R,
    ): R {
        if (target == null) return deliver(source)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source.path, bounds)
        val fitted = target.scaleToFit(bounds.outWidth, bounds.outHeight)
        if (fitted.width == bounds.outWidth && fitted.height == bounds.outHeight) {
            return deliver(source)
        }
        // 按 2 的倍数降采样，保证解码后的尺寸不小于目标尺寸。
        val options = BitmapFactory.Options().apply { inSampleSize = 1 }
        // Example: for 4000x3000 fitted to 1000x750, sampling goes 1, 2, 4 and stops, because
        // 4000/8 is below 1000. The bitmap decodes at 1000x750, and useScaled then fits it
        // exactly.
        while (bounds.outWidth / (options.inSampleSize * 2) >= fitted.width &&
            bounds.outHeight / (options.inSampleSize * 2) >= fitted.height
        ) {
            options.inSampleSize *= 2
        }
        return reencode(source, "plain-", options, { decoded, temp ->
            useScaled(decoded, fitted) { scaled -> writeJpeg(temp, quality, scaled) }
        }, deliver)
    }

    /**
     * Cuts the middle of source to the aspect ratio as the photo stands upright (its EXIF turn
     * applied): AspectRatioHelper.fitToRatio keeps the width, and a ratio taller than the photo
     * keeps the height instead. deliver gets source itself when it already has the ratio.
     */
    fun <R> useCroppedFile(
        source: File,
        aspectRatio: PhotoAspectRatio,
        quality: Int,
        deliver: (File) -> R,
    ): R {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source.path, bounds)
        // Rotations of 90 or 270 degrees swap width and height, so the ratio is measured on the
        // upright image.
        val turned = ExifInterface(source).rotationDegrees % 180 != 0
        val uprightWidth = if (turned) bounds.outHeight else bounds.outWidth
        val uprightHeight = if (turned) bounds.outWidth else bounds.outHeight
        val fitted = AspectRatioHelper.fitToRatio(uprightWidth, uprightHeight, aspectRatio)
        // The scale never exceeds 1. If fitToRatio returned 3000x6000 for an upright 3000x4000
        // photo, the scale would be 4000/6000 and the crop 2000x4000, which keeps the height.
        val scale = minOf(1.0, uprightHeight / fitted.height.coerceAtLeast(1).toDouble())
        val cropWidth = (fitted.width * scale).roundToInt()
        val cropHeight = (fitted.height * scale).roundToInt()
        if (cropWidth <= 0 || (cropWidth == uprightWidth && cropHeight == uprightHeight)) return deliver(source)
        // The crop size is turned back to stored orientation, because BitmapFactory decodes pixels
        // without applying the EXIF rotation.
        val width = if (turned) cropHeight else cropWidth
        val height = if (turned) cropWidth else cropHeight
        return reencode(source, "crop-", null, { decoded, temp ->
            val cropped = Bitmap.createBitmap(decoded, (decoded.width - width) / 2, (decoded.height - height) / 2, width, height)
            writeJpeg(temp, quality, cropped)
            // createBitmap can return decoded itself for a full-size crop. Since reencode recycles
            // decoded, only a distinct crop is recycled here.
            if (cropped !== decoded) cropped.recycle()
        }, deliver)
    }

    /** Decodes source, has write encode it into a temp file beside it, keeps the capture tags and hands the file to deliver. */
    private fun <R> reencode(
        source: File,
        prefix: String,
        options: BitmapFactory.Options?,
        write: (Bitmap, File) -> Unit,
        deliver: (File) -> R,
    ): R {
        val temp = File.createTempFile(prefix, ".jpg", source.parentFile)
        return try {
            val decoded = BitmapFactory.decodeFile(source.path, options)
                ?: throw IOException("Invalid camera JPEG")
            try {
                write(decoded, temp)
            } finally {
                decoded.recycle()
            }
            copyCaptureTags(source, temp)
            deliver(temp)
        } finally {
            // The temp file is deleted even when decoding, writing or deliver throws.
            temp.delete()
        }
    }

    /** The camera's capture tags and its orientation carry over to the re-encoded file. */
    private fun copyCaptureTags(source: File, target: File) {
        val sourceExif = ExifInterface(source)
        val targetExif = ExifInterface(target)
        CAPTURE_TAGS.forEach { tag -> sourceExif.getAttribute(tag)?.let { targetExif.setAttribute(tag, it) } }
        // Orientation is always written, defaulting to normal, because the re-encoded pixels stay
        // unrotated.
        targetExif.setAttribute(ExifInterface.TAG_ORIENTATION, sourceExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL).toString())
        targetExif.saveAttributes()
    }

    private val CAPTURE_TAGS = listOf(
        ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL,
        ExifInterface.TAG_SUBSEC_TIME_ORIGINAL, ExifInterface.TAG_OFFSET_TIME_ORIGINAL, ExifInterface.TAG_F_NUMBER,
        ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, ExifInterface.TAG_FOCAL_LENGTH,
        ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
        ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
    )
}
