/*
 * Validates and decodes base64-encoded images for Android. The validator strips a PNG data-URI
 * prefix and checks the decoded byte count and the image bounds before trying a full decode. The
 * decoder drops everything up to the first comma. Both return a negative result (false or null)
 * instead of throwing.
 */
package com.braviro.photo.watermark_camera.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayInputStream

object Base64ImageHelper {
    fun isValidBase64Image(value: String): Boolean = runCatching {
        val bytes = Base64.decode(value.substringAfter("data:image/png;base64,", value), Base64.DEFAULT)
        // Payloads larger than 96 KiB (98,304 decoded bytes) are rejected before any bitmap work.
        if (bytes.size > 96 * 1024) return false
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        // Both dimensions must be between 1 and 2048 inclusive; a header that cannot be read
        // leaves them at zero or negative and fails here.
        if (bounds.outWidth !in 1..<2049 || bounds.outHeight !in 1..<2049) return false
        // A full decode proves the pixels are readable, and the bitmap is recycled at once; a null
        // decode returns false.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.recycle() ?: return false
        true
    }.getOrDefault(false)

    fun decodeBase64Bitmap(base64Str: String): Bitmap? {
        return try {
            val base64Data = if (base64Str.contains(",")) {
                // Only the text between the first and second comma is kept.
                base64Str.split(",")[1]
            } else {
                base64Str
            }
            val bytes = Base64.decode(base64Data, Base64.DEFAULT)
            val bis = ByteArrayInputStream(bytes)
            BitmapFactory.decodeStream(bis)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
