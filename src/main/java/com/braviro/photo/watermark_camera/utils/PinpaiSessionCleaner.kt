/*
 * Finds session picture paths referenced from JSON snapshots and deletes old session picture files
 * that nothing references. collectSnapshotReferences parses each snapshot and walks it recursively
 * through collectSessionPictureReferences, gathering every string that contains the session folder
 * as a path segment; that set is meant to be the keep-list for deleteStaleSessionPictures. A null
 * from collectSnapshotReferences means some snapshot failed to parse or was not a JSON object.
 */
package com.braviro.photo.watermark_camera.utils

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.File

object PinpaiSessionCleaner {
    private const val SESSION_FOLDER = "pinpai_session_pictures"
    private const val PERSISTENT_FOLDER = "pinpai_pictures"

    /** 删除过期会话图（仅 pinpai_session_pictures），保留仍被引用的路径。 */
    fun deleteStaleSessionPictures(
        filesDir: File,
        referencedAbsolutePaths: Set<String>,
        olderThanMillis: Long
    ): Int {
        val folder = File(filesDir, SESSION_FOLDER)
        if (!folder.isDirectory) return 0
        // Paths are converted to absolute form so they compare equal to the listed files'
        // absolutePath.
        val referencedCanonical = HashSet<String>(referencedAbsolutePaths.size)
        for (p in referencedAbsolutePaths) {
            referencedCanonical.add(File(p).absolutePath)
        }
        var deleted = 0
        // A null listing, such as on an I/O error, deletes nothing and returns 0.
        folder.listFiles()?.forEach { file ->
            if (!file.isFile) return@forEach
            // olderThanMillis is a timestamp cutoff: only files modified at or before it are
            // candidates.
            if (file.lastModified() > olderThanMillis) return@forEach
            if (referencedCanonical.contains(file.absolutePath)) return@forEach
            if (file.delete()) deleted++
        }
        return deleted
    }

    fun collectSessionPictureReferences(root: JsonElement, into: MutableSet<String>) {
        when {
            root.isJsonObject -> {
                root.asJsonObject.entrySet().forEach { child ->
                    collectSessionPictureReferences(child.value, into)
                }
            }
            root.isJsonArray -> {
                root.asJsonArray.forEach { child ->
                    collectSessionPictureReferences(child, into)
                }
            }
            root.isJsonPrimitive && root.asJsonPrimitive.isString -> {
                val path = root.asString
                // Separators on both sides mean only paths inside the folder match, not the folder
                // path itself.
                if (path.contains("${File.separator}$SESSION_FOLDER${File.separator}")) {
                    into.add(path)
                }
            }
        }
    }

    fun sessionFolderName(isSessionMode: Boolean): String =
        if (isSessionMode) SESSION_FOLDER else PERSISTENT_FOLDER

    fun collectSnapshotReferences(snapshotJsons: List<String?>): Set<String>? {
        val references = mutableSetOf<String>()
        for (json in snapshotJsons) {
            if (json.isNullOrBlank()) continue
            // Any parse failure ends the whole call with null rather than a partial set.
            val root = runCatching { JsonParser.parseString(json) }.getOrElse { return null }
            if (!root.isJsonObject) return null
            collectSessionPictureReferences(root, references)
        }
        return references
    }
}
