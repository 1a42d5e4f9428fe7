/*
 * Deletes through the ContentResolver when a URI is given, reporting true if any row went, and
 * otherwise deletes the file at path.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.ContentResolver
import android.net.Uri
import java.io.File

/** 有 URI 时通过 ContentResolver 删除，否则删除路径对应的文件。 */
internal object FileDeleter {
    fun deleteFile(resolver: ContentResolver, fileUri: Uri?, path: String): Boolean {
        if (fileUri != null) {
            return resolver.delete(fileUri, null, null) > 0
        }
        return File(path).delete()
    }
}
