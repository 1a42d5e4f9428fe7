package com.braviro.photo.watermark_camera.utils

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import java.io.IOException

/**
 * Checks that a MediaStore item has content and valid dimensions, then publishes it.
 *
 * On API 29 and newer the pending flag is cleared. On older devices the item's
 * metadata is updated and, when a path is given, the media scanner is asked to scan it.
 */
internal object GalleryPublisher {
    @Throws(IOException::class)
    fun publish(
        context: Context,
        uri: Uri,
        width: Int,
        height: Int,
        legacyPath: String?,
    ) {
        val resolver = context.contentResolver
        // length may be -1 (unknown), so statSize is used instead; if the item cannot be opened,
        // size becomes -1 and the item is rejected.
        val size = resolver.openAssetFileDescriptor(uri, "r")?.use { descriptor ->
            descriptor.length.takeIf { it >= 0 } ?: descriptor.parcelFileDescriptor.statSize
        } ?: -1L
        // An empty or unreadable item fails here, before it is made visible.
        if (size <= 0L || width <= 0 || height <= 0) {
            throw IOException("Gallery image is empty or has invalid dimensions")
        }

        val values = ContentValues().apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Clearing the pending flag is what makes the item visible to other apps.
                put(MediaStore.Images.Media.IS_PENDING, 0)
            } else {
                put(MediaStore.Images.Media.SIZE, size)
                put(MediaStore.Images.Media.WIDTH, width)
                put(MediaStore.Images.Media.HEIGHT, height)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                // DATE_MODIFIED is stored in seconds, hence the division by 1000.
                put(
                    MediaStore.Images.Media.DATE_MODIFIED,
                    System.currentTimeMillis() / 1_000L,
                )
            }
        }
        // If no row was updated, the item was not published, and this is reported as an
        // IOException.
        if (resolver.update(uri, values, null, null) <= 0) {
            throw IOException("Unable to publish gallery image")
        }

        // Only the older path-based storage needs a media scan; a blank path skips it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !legacyPath.isNullOrBlank()) {
            MediaScannerConnection.scanFile(
                context,
                arrayOf(legacyPath),
                arrayOf("image/jpeg"),
                null,
            )
        }
    }
}
