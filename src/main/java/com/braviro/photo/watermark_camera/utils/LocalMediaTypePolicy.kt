package com.braviro.photo.watermark_camera.utils

import android.os.Build
import java.util.Locale

/** Which MediaStore rows the local album shows. */
object LocalMediaTypePolicy {
    private val imageExtensions = setOf("jpg", "jpeg", "png", "webp", "bmp", "gif")
    private val heifExtensions = setOf("heic", "heif")
    private val videoExtensions = setOf("mp4", "3gp", "mkv", "webm", "mov", "m4v")

    private fun extensionOf(fileName: String?, path: String?): String? =
        (fileName?.takeIf { it.contains('.') } ?: path)?.substringAfterLast('.', "")
            ?.lowercase(Locale.US)?.takeIf { it.isNotEmpty() }

    /**
     * Images by MIME type, or by extension when the type is missing. HEIF/HEIC needs Android 9,
     * the first release whose decoders read it.
     */
    fun isImageAccepted(sdkInt: Int, mimeType: String?, fileName: String?, path: String?): Boolean {
        val type = mimeType?.trim()?.lowercase(Locale.US).orEmpty()
        val extension = extensionOf(fileName, path)
        val heif = type == "image/heic" || type == "image/heif" || (type.isEmpty() && extension in heifExtensions)
        if (heif) return sdkInt >= Build.VERSION_CODES.P
        return if (type.isNotEmpty()) type.startsWith("image/") else extension in imageExtensions
    }

    /** Videos by MIME type (or extension when it is missing) with a known, positive duration. */
    fun isVideoAccepted(mimeType: String?, fileName: String?, path: String?, durationMs: Long): Boolean {
        if (durationMs <= 0L) return false
        val type = mimeType?.trim()?.lowercase(Locale.US).orEmpty()
        return if (type.isNotEmpty()) type.startsWith("video/") else extensionOf(fileName, path) in videoExtensions
    }
}
