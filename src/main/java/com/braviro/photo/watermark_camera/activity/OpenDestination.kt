/*
 * Picks the intent that opens a URI tapped in the album, or returns null if none applies. In
 * brand-image-picker mode, only a readable image gets an empty result intent. Otherwise, videos
 * open the video watermark screen. Images with a usable archived watermark record and origin photo
 * open the editor. Other readable images open the add-photo screen.
 */
package com.braviro.photo.watermark_camera.activity

import android.content.Intent
import android.net.Uri
import com.braviro.photo.watermark_camera.utils.Config
import com.braviro.photo.watermark_camera.utils.PhotoWatermarkArchive
import java.io.File
import org.json.JSONObject

private suspend fun resolveOpenDestination(activity: LocalAlbumActivity, uri: Uri): Intent? {
    val mediaType = activity.mediaType(uri)
    if (activity.isBrandImagePicker) {
        return if (mediaType.startsWith("image/") && activity.readableImage(uri)) {
            Intent()
        } else {
            null
        }
    }
    if (!mediaType.startsWith("image/")) {
        return if (mediaType.startsWith("video/")) {
            VideoWatermarkActivity.createIntent(activity, uri.toString())
        } else {
            null
        }
    }
    val record = PhotoWatermarkArchive.findWatermarkEntity(activity, uri.toString())
    // A record counts only if its JSON parses and has a non-blank watermarkKey; a parse failure is
    // treated like no record.
    val recordJson = record?.json?.let {
        runCatching { JSONObject(it) }.getOrNull()
    }?.takeIf { it.optString("watermarkKey").isNotBlank() }
    // The recorded origin path is used only if it names an existing file; otherwise the path comes
    // from Config using the record's photoPath.
    val originPath = recordJson?.let {
        val recordedOrigin = it.optString("originPhotoPath")
            .takeIf { path -> File(path).isFile }
        recordedOrigin ?: record?.let { entity -> Config.getWatermarkPhotoPath(activity, entity.photoPath) }
    }
    // The editor case is tested first and does not check readableImage; readability matters only
    // for the add-photo fallback.
    return when {
        record != null && originPath != null -> {
            EditPhotoActivity.createIntent(activity, record.photoPath, originPath, true, uri.toString())
        }

        activity.readableImage(uri) -> AddPhotoActivity.createIntent(activity, uri.toString())
        else -> null
    }
}
