/*
 * Holds three independent photo-file operations that share no state: rewriting a JPEG as a
 * mirrored copy turned upright from its EXIF orientation, adding a capture rotation to a file's
 * EXIF orientation tag, and inserting a bitmap into MediaStore as a JPEG. The gallery save runs in
 * a fixed order: it inserts a row, writes the compressed bytes, writes EXIF time and copied tags,
 * and then publishes. Any failure after the insert deletes that row.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object BitmapSaver {

    /**
     * 手动翻转，保存图片
     * */
    fun rotateImageByExif(file: File, isNeedMirror: Boolean) {
        if (!isNeedMirror) return
        var source: Bitmap? = null
        var result: Bitmap? = null
        var fos: FileOutputStream? = null
        try {
            source = BitmapFactory.decodeFile(file.absolutePath)
            val exif = ExifInterface(file.absolutePath)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            // Only the three pure rotation values map to degrees. Mirrored, transposed or missing
            // orientations give 0, so only the flip is applied.
            val rotate: Int = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
            val matrix = Matrix()
            // The rotation is posted before the flip, so the flip acts on the already-turned
            // image. For ROTATE_90 the pixels are turned 90 degrees and then mirrored left to
            // right.
            matrix.postRotate(rotate.toFloat())
            // 水平翻转
            matrix.postScale(-1f, 1f)
            // If decoding failed, source!! throws here, before the output stream is opened, so the
            // catch runs and the file on disk stays unchanged.
            result = Bitmap.createBitmap(source!!, 0, 0, source.width, source.height, matrix, true)
            fos = FileOutputStream(file)
            result.compress(Bitmap.CompressFormat.JPEG, 96, fos)
            fos.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fos?.let {
                try {
                    it.close()
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }
            result?.recycle()
            source?.recycle()
        }
    }

    fun writeExifOrientation(file: File, orientation: WatermarkPositionPolicy.OrientationMode, isPreCamera: Boolean) {
        // When isPreCamera is set, 90 degrees are added before wrapping. A 270 capture becomes
        // (270 + 90) % 360 = 0 and leaves the file untouched, while a 90 capture with the flag off
        // stays 90.
        val rotation = (orientation.captureRotationDegrees + (if (isPreCamera) 90 else 0)) % 360
        if (rotation == 0) {
            return
        }
        val exifEditor = androidx.exifinterface.media.ExifInterface(file)
        val current = exifEditor.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL)
        // 方向值无效时先重置
        if (current !in 1..8) {
            exifEditor.resetOrientation()
        }
        exifEditor.rotate(rotation)
        // Writes the tags back to the file; I/O errors are not caught here and reach the caller.
        exifEditor.saveAttributes()
    }

    /**
     * 保存 Bitmap 到系统相册
     *
     * @param context 上下文
     * @param bitmap 要保存的图片
     * @param displayName 文件名
     */
    fun saveBitmapToGallery(
        context: Context,
        bitmap: Bitmap,
        displayName: String,
        createdAtMillis: Long,
        exifSourcePath: String?,
    ): Boolean {
        // A blank name returns false before any MediaStore row is created.
        if (displayName.isBlank()) return false
        val resolver = context.contentResolver
        val target = MediaDirectoryProvider.getDestination(SaveMediaType.PHOTO)
        val collections = MediaDirectoryProvider.getMediaContentUris(context, target)
        // Below Q, a single null entry makes the search run once per collection, and the file path
        // is set through DATA instead.
        val relativePathCandidates =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaDirectoryProvider.getCandidatePaths(SaveMediaType.PHOTO, target.path)
            } else {
                listOf(null)
            }
        // The lazy sequence takes paths in the outer loop and collections in the inner one, and it
        // stops at the first row created: with two of each, the inserts go (path1, c1), (path1,
        // c2), (path2, c1) until one of them returns a Uri.
        val imageUri = relativePathCandidates.asSequence().flatMap { relativePath ->
            collections.asSequence().map { collection ->
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
                        put(MediaStore.Images.Media.IS_PENDING, 1)
                    } else {
                        @Suppress("DEPRECATION")
                        put(
                            MediaStore.Images.Media.DATA,
                            File(GlideWatermarkUtils.getPhotoOutputDir(), displayName).absolutePath,
                        )
                    }
                }
                try {
                    // An insert that throws is logged and counted as null, so the search moves on
                    // to the next pair.
                    resolver.insert(collection, values)
                } catch (error: Exception) {
                    Log.w("BitmapSave", "无法在 $relativePath 创建图片", error)
                    null
                }
            }
        }.firstNotNullOfOrNull { it } ?: return false.also {
            Log.e("BitmapSave", "Uri 插入失败")
        }

        return try {
            // A failed encode and a null stream both become IOException, so the catch below
            // removes the half-made row.
            resolver.openOutputStream(imageUri, "w")?.use { out: OutputStream ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 96, out)) {
                    throw IOException("图片编码失败")
                }
                out.flush()
            } ?: throw IOException("无法打开图片输出流")
            // Time tags built from createdAtMillis are combined with tags read from exifSourcePath
            // and written to the new item after the pixels.
            ExifWriter.writeTimeTags(
                context = context,
                uri = imageUri,
                capture = ExifWriter.buildTimeTags(createdAtMillis) + ExifWriter.readExifTags(
                    context = context,
                    path = exifSourcePath,
                ),
            )
            GalleryPublisher.publish(context, imageUri, bitmap.width, bitmap.height, File(GlideWatermarkUtils.getPhotoOutputDir(), displayName).absolutePath)
            true
        } catch (error: Exception) {
            Log.e("BitmapSave", "写入失败: ${error.message}")
            // Deletion errors are swallowed, so the method still returns false.
            runCatching { resolver.delete(imageUri, null, null) }
            false
        }
    }

}
