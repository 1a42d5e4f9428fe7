/*
 * Turns an image URI from outside the album into an album item, or null if it is not an image or
 * cannot be read. The archive resolves a media URI, which is looked up in the caller's maps. A
 * match with a readable file is returned as is. Otherwise a new item is built from the URI,
 * reusing the match's id and time when there is one.
 */
package com.braviro.photo.watermark_camera.activity

import android.net.Uri
import android.provider.MediaStore
import com.braviro.photo.watermark_camera.model.ImageInfo
import com.braviro.photo.watermark_camera.utils.PhotoWatermarkArchive
import java.io.File

private fun resolveSystemPhotoItem(
    activity: LocalAlbumActivity,
    uri: Uri,
    byUri: Map<String, ImageInfo>,
    byId: Map<Long, ImageInfo>
): ImageInfo? {
    if (!activity.mediaType(uri).startsWith("image/")) {
        return null
    }
    if (!activity.readableImage(uri)) {
        return null
    }
    val archive = PhotoWatermarkArchive
    val mediaUri = archive.resolveMediaUri(activity, uri)
    val mapped = mediaUri?.toString()?.let(byUri::get)
        ?: mediaUri?.takeIf { it.pathSegments.firstOrNull() == MediaStore.VOLUME_EXTERNAL }
            ?.lastPathSegment
            ?.toLongOrNull()
            ?.let(byId::get)
    // A match whose file cannot be read is not returned here, but its id and modify time are still
    // reused below.
    if (mapped != null && File(mapped.path).canRead()) {
        return mapped
    }
    val name = archive.resolveFileName(activity, uri.toString()) ?: ""
    // Last-modified time reported by the provider, 0 when it cannot be read
    val documentModifyTime = runCatching {
        activity.contentResolver.query(uri, arrayOf("last_modified"), null, null, null)?.use { cursor ->
            val columnIndex = cursor.getColumnIndex("last_modified")
            if (columnIndex >= 0 && cursor.moveToFirst()) cursor.getLong(columnIndex) else 0L
        }
    }.getOrNull() ?: 0L
    // Without a match, the id is taken from activity.nextDocumentId, which then drops by one so
    // the next unmatched document gets a different id; e.g. 7 is used and 6 is left for the next
    // one.
    return ImageInfo(
        mapped?.id ?: activity.nextDocumentId.also { activity.nextDocumentId -= 1L },
        uri.toString(),
        name,
        0L,
        mapped?.modifyTime ?: documentModifyTime,
        0,
        0,
        false,
        contentUri = uri.toString()
    )
}
