package com.braviro.photo.watermark_camera.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * 提供 [Uri] 的格式转换类
 *
 */
object FileUriProvider {
    /**
     * 判断字符串是否为 content Uri
     */
    private fun isContentUri(value: String?): Boolean =
        !value.isNullOrBlank() && runCatching { Uri.parse(value).scheme == ContentResolver.SCHEME_CONTENT }.getOrDefault(false)

    /**
     * 根据路径是否可读来判断使用哪个路径
     */
    fun pickExistingPath(primary: String?, fallback: String?): String? = when {
        // A content Uri is accepted without checking that it exists or is readable.
        isContentUri(primary) -> primary
        // The path must be a readable regular file. Directories are rejected.
        !primary.isNullOrBlank() && File(primary).let { it.isFile && it.canRead() } -> primary
        // A fallback file path is never used, only a content Uri.
        isContentUri(fallback) -> fallback
        else -> null
    }

    /**
     * 解析（处理）并返回应用可使用的媒体 Uri
     *
     * 已经是 content Uri 的直接返回；否则为文件生成 Uri，失败时回退到 content 类型的 fallback
     */
    fun resolveMediaUri(context: Context, primary: String?, fallback: String?): Uri? {
        val path = pickExistingPath(primary, fallback) ?: return null
        return when {
            isContentUri(path) -> Uri.parse(path)
            else -> runCatching { AndroidUtils.instance.getFileUri(context, File(path)) }.getOrNull()
                ?: fallback?.takeIf(::isContentUri)?.let(Uri::parse)
        }
    }

    /**
     * A content Uri is returned as is; a readable file gets a FileProvider Uri from the given
     * authority, or the app's own when none is given. Null when nothing can be shared.
     */
    fun getUri(context: Context, path: String?, authority: String?): Uri? {
        val existing = pickExistingPath(path, null) ?: return null
        if (isContentUri(existing)) return Uri.parse(existing)
        val file = File(existing)
        return runCatching {
            if (authority.isNullOrBlank()) AndroidUtils.getFileUri(context, file) else FileProvider.getUriForFile(context, authority, file)
        }.getOrNull()
    }
}
