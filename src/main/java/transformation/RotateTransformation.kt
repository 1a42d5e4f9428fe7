/*
 * Glide transformation that rotates the whole bitmap through a matrix, ignoring outWidth and
 * outHeight. Cache key, equals and hashCode are all derived from degrees, so Glide treats equal
 * angles as the same transformation.
 */
package transformation

import android.graphics.Bitmap
import android.graphics.Matrix
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Glide transformation that turns the loaded bitmap by degrees (clockwise). */
class RotateTransformation(private val degrees: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        // Filtering smooths the result; for angles that are not multiples of 90 the new bitmap
        // grows to hold the turned corners.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.width, toTransform.height, matrix, true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The degrees value is part of the key, so each angle is cached separately.
        messageDigest.update("transformation.RotateTransformation$degrees".toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is RotateTransformation && other.degrees == degrees

    override fun hashCode(): Int = 31 * degrees + RotateTransformation::class.java.name.hashCode()
}
