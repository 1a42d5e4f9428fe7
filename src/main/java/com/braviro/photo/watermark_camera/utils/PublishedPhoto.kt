/*
 * Pairs a saved photo's file with its URI and derives one path string, preferring the file when it
 * exists on disk. A URI matching the external_primary images pattern on Android Q or later is
 * rebuilt on the standard external images URI; any other URI is used as its plain string.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.ContentUris
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import java.io.File

data class PublishedPhoto(
    val file: File?,
    val uri: Uri?,
) {

    /**
     * Evaluated once, at construction; a file that appears on disk later is not picked up.
     */
    val existingFile: File? = file?.takeIf { it.isFile }

    val path: String? = when {
        existingFile != null -> existingFile.absolutePath
        uri == null -> null
        else -> {
            val segments = uri.pathSegments
            val id = segments.lastOrNull()?.toLongOrNull()
            val contentUri = if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                uri.authority == "media" &&
                segments.size == 4 &&
                segments[0] == "external_primary" &&
                segments[1] == "images" &&
                segments[2] == "media" &&
                id != null
            ) {
                ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    id,
                )
            } else {
                null
            }
            contentUri?.toString() ?: uri.toString()
        }
    }
}
