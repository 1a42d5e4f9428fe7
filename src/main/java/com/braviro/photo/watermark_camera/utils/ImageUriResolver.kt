/*
 * Turns a stored path or Uri string into a Uri. Content and file Uris pass through unchanged. A
 * plain path must name an existing file; it then tries the MediaFileUtils lookup first, then
 * AndroidUtils.getFileUri, and finally a plain file Uri.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.net.Uri
import androidx.core.net.toUri
import java.io.File

/**
 * 把路径或 Uri 字符串解析成可用的 Uri。
 */
object ImageUriResolver {
    fun resolveUri(context: Context, path: String?): Uri? {
        // A null or blank input returns null without parsing.
        if (path.isNullOrBlank()) return null
        val rawUri = path.toUri()
        val scheme = rawUri.scheme
        if (scheme == "content" || scheme == "file") {
            return rawUri
        }

        val file = File(path)
        if (!file.exists()) return null

        val contentUri = MediaFileUtils.findVideoUri(context, path)
        if (contentUri != null) return contentUri

        return runCatching {
            AndroidUtils.getFileUri(context, file)
        }.getOrNull() ?: Uri.fromFile(file)
    }
}
