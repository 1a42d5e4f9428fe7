/*
 * Deletes .mp4 files directly in a directory last modified over 24 hours before nowMillis,
 * counting only successful deletes; an unlistable directory yields 0.
 */
package com.braviro.photo.watermark_camera.video

import java.io.File

object ExpiredVideoCleaner {
    fun deleteExpiredVideos(
        directory: File,
        nowMillis: Long = System.currentTimeMillis(),
    ): Int {
        val files = runCatching { directory.listFiles() }.getOrNull() ?: return 0
        var deletedCount = 0
        files.forEach { file ->
            val modifiedMillis = file.lastModified()
            // A zero modification time, or one at or after nowMillis, never qualifies, so a file
            // stamped in the future is kept.
            if (
                file.isFile &&
                file.extension.equals("mp4", true) &&
                modifiedMillis > 0L &&
                nowMillis > modifiedMillis &&
                nowMillis - modifiedMillis > 24L * 60L * 60L * 1000L
            ) {
                val deleted = runCatching { file.delete() }.getOrDefault(false)
                if (deleted) deletedCount += 1
            }
        }
        return deletedCount
    }
}
