/*
 * Decodes an image file into a bitmap that fits a maximum size, applies its EXIF orientation,
 * passes the result through BrandImageLoader.trimTransparentBounds, and keeps up to four results
 * in an access-ordered map. getBitmap builds a key from the path, modification time, length and
 * the bounds clamped to at least 1. On a hit it returns the cached bitmap if that bitmap is not
 * recycled; otherwise it calls decodeBitmap, stores the result and evicts the least recently used
 * entries. getCachedBitmap only looks up and never decodes, and clearCache recycles the cached
 * bitmaps and empties the map. The three cache methods are synchronized on the instance.
 */
package app.watermark.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import com.braviro.photo.watermark_camera.utils.ImageGeometry
import java.io.File

internal class BitmapCache {

    /**
     * The key holds lastModified and length, so a file rewritten at the same path misses the cache
     * instead of returning the old bitmap.
     */
    data class CacheKey(
        val path: String,
        val lastModified: Long,
        val length: Long,
        val maxWidthPx: Int,
        val maxHeightPx: Int
    )

    /**
     * Any Throwable while reading EXIF falls back to ORIENTATION_NORMAL, so the image is decoded
     * without rotation or flip.
     */
    fun readExifOrientation(file: File): ImageGeometry.ExifTransform {
        val orientation = try {
            ExifInterface(file.absolutePath).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
        } catch (_: Throwable) {
            ExifInterface.ORIENTATION_NORMAL
        }
        return ImageGeometry.exifTransform(orientation)
    }

    /**
     * With access order (third argument true), iteration starts at the least recently used entry,
     * and getBitmap's eviction loop removes that entry first.
     */
    private val cache =
        LinkedHashMap<CacheKey, Bitmap>(4, 0.75f, true)

    /**
     * Clamps the bounds exactly as getBitmap does, so getCachedBitmap looks up the same key that
     * getBitmap stored.
     */
    fun cacheKey(file: File, maxWidthPx: Int, maxHeightPx: Int): CacheKey {
        val safeWidth = maxWidthPx.coerceAtLeast(1)
        val safeHeight = maxHeightPx.coerceAtLeast(1)
        return CacheKey(file.absolutePath, file.lastModified(), file.length(), safeWidth, safeHeight)
    }

    /**
     * Returns null for a missing or empty file, for bounds that cannot be read, for a failed
     * decode, or on any Throwable.
     */
    fun decodeBitmap(file: File, maxWidthPx: Int, maxHeightPx: Int): Bitmap? {
        if (!file.isFile || file.length() <= 0L) return null
        return try {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, options)
            // A bounds-only decode fills only outWidth and outHeight; non-positive values mean the
            // file could not be read as an image.
            if (options.outWidth <= 0 || options.outHeight <= 0) return null

            val exif = readExifOrientation(file)
            // 按 EXIF 方向换算成显示方向的宽高
            val orientedWidth = if (exif.swapsDimensions) options.outHeight else options.outWidth
            val orientedHeight = if (exif.swapsDimensions) options.outWidth else options.outHeight
            val target = ImageGeometry.fitSize(orientedWidth, orientedHeight, maxWidthPx, maxHeightPx)
            val decodeTargetWidth = if (exif.swapsDimensions) target.height else target.width
            val decodeTargetHeight = if (exif.swapsDimensions) target.width else target.height

            val decodeOptions = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
                // The sample size is computed against the stored dimensions because BitmapFactory
                // subsamples before the matrix rotates the image.
                inSampleSize = ImageGeometry.calculateInSampleSize(
                    options.outWidth, options.outHeight, decodeTargetWidth, decodeTargetHeight
                )
            }
            val decoded = BitmapFactory.decodeFile(file.absolutePath, decodeOptions) ?: return null
            val materialized = if (exif.isIdentity) {
                decoded
            } else {
                // Rotation is applied first and the flips are applied after it, in the order of
                // the postRotate and postScale calls.
                val matrix = Matrix()
                if (exif.rotationDegrees != 0) {
                    matrix.postRotate(exif.rotationDegrees.toFloat())
                }
                if (exif.flipHorizontal) {
                    matrix.postScale(-1.0f, 1.0f)
                }
                if (exif.flipVertical) {
                    matrix.postScale(1.0f, -1.0f)
                }
                // createBitmap can return the source instance itself, so decoded is recycled only
                // when a separate bitmap was produced.
                val transformed = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
                if (transformed !== decoded) {
                    decoded.recycle()
                }
                transformed
            }
            BrandImageLoader.trimTransparentBounds(materialized)
        } catch (_: Throwable) {
            null
        }
    }

    @Synchronized
    fun getBitmap(file: File, maxWidthPx: Int, maxHeightPx: Int): Bitmap? {
        val safeWidth = maxWidthPx.coerceAtLeast(1)
        val safeHeight = maxHeightPx.coerceAtLeast(1)
        val key = CacheKey(file.absolutePath, file.lastModified(), file.length(), safeWidth, safeHeight)
        // A recycled entry counts as a miss; the fresh decode then overwrites it under the same
        // key.
        cache[key]?.takeIf { !it.isRecycled }?.let { return it }
        // A null decode is not stored, so a failing file is decoded again on every call.
        return decodeBitmap(file, safeWidth, safeHeight)?.also {
            cache[key] = it
            // Removes the eldest entries, least recently used first, until at most four remain.
            while (cache.size > 4) {
                val iterator = cache.entries.iterator()
                if (iterator.hasNext()) {
                    iterator.next()
                    iterator.remove()
                }
            }
        }
    }

    @Synchronized
    fun getCachedBitmap(file: File, maxWidthPx: Int, maxHeightPx: Int): Bitmap? {
        // Returns null on a miss or when the cached bitmap has been recycled.
        return cache[cacheKey(file, maxWidthPx, maxHeightPx)]?.takeIf { !it.isRecycled }
    }

    @Synchronized
    fun clearCache() {
        // toSet yields each distinct bitmap once. Any caller still holding one of these bitmaps
        // gets a recycled bitmap afterwards.
        cache.values.toSet().forEach { bitmap ->
            if (!bitmap.isRecycled) bitmap.recycle()
        }
        cache.clear()
    }
}
