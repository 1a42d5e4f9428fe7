/*
 * Pairs a video's content Uri with its display name and an optional legacy path.
 */
package com.braviro.photo.watermark_camera.utils

import android.net.Uri

data class PublishedVideo(
    val uri: Uri,
    val displayName: String,
    val legacyPath: String?,
)
