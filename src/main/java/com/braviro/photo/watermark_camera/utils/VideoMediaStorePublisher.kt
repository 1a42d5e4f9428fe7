/*
 * Copies a finished MP4 from a private file into the device's shared video collection and returns
 * its URI, display name and absolute path. publishVideo checks its input on the IO dispatcher. On
 * Android 10 and later it inserts a MediaStore row; on older versions it copies the file into a
 * directory and runs a media scan. Either way it can then delete the source. The MediaStore path
 * tries candidate relative paths in order until one insert succeeds, streams the bytes, clears the
 * pending flag, and reads back the stored path and name. Both paths remove their partial target on
 * failure and rethrow.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.resume

/** Publishes video files to Android's system media library. */
object VideoMediaStorePublisher {
    /**
     * 256 KiB, used both as the size of the buffered stream wrappers and as the copyTo chunk size.
     */
    private const val COPY_BUFFER_BYTES = 262144
    private const val MIME_TYPE = "video/mp4"

    /**
     * A missing or empty source, or a name not ending in .mp4 in any letter case, throws
     * IllegalArgumentException before any copying starts.
     */
    suspend fun publishVideo(
        context: Context,
        source: File,
        displayName: String,
        deleteSourceAfterSuccess: Boolean = true
    ): PublishedVideo = withContext(Dispatchers.IO) {
        require(source.isFile && source.length() > 0L) { "待发布视频不存在或为空" }
        require(displayName.endsWith(".mp4", ignoreCase = true)) { "视频文件名必须以 .mp4 结尾" }
        val published = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            publishViaMediaStore(context, source, displayName)
        } else {
            publishLegacy(context, source, displayName)
        }
        // The source is deleted only after publishing returns normally, so a failed publish keeps
        // it. If the delete fails, deleteOnExit retries at JVM exit.
        if (deleteSourceAfterSuccess && source.exists() && !source.delete()) {
            source.deleteOnExit()
        }
        published
    }

    @Suppress("DEPRECATION")
    private suspend fun publishLegacy(
        context: Context,
        file: File,
        displayName: String
    ): PublishedVideo {
        val directory = MediaDirectoryProvider.getSaveDirectory(SaveMediaType.VIDEO)
        if (!directory.exists() && !directory.mkdirs()) {
            throw IOException("无法创建系统相册目录")
        }
        // uniqueFile picks a free name, so an existing video in the directory is never
        // overwritten.
        val target = uniqueFile(directory, displayName)
        try {
            BufferedInputStream(FileInputStream(file), COPY_BUFFER_BYTES).use { input ->
                BufferedOutputStream(FileOutputStream(target), COPY_BUFFER_BYTES).use { output ->
                    input.copyTo(output, COPY_BUFFER_BYTES)
                }
            }
            return PublishedVideo(scanFile(context, target) ?: Uri.fromFile(target), target.name, target.absolutePath)
        } catch (error: Throwable) {
            // Catching Throwable also covers coroutine cancellation, so a half-written copy is
            // removed in every failure case.
            target.delete()
            throw error
        }
    }

    private fun publishViaMediaStore(
        context: Context,
        file: File,
        displayName: String
    ): PublishedVideo {
        val resolver = context.contentResolver
        val location = MediaDirectoryProvider.getDestination(SaveMediaType.VIDEO)
        val availableVolumes = MediaStore.getExternalVolumeNames(context)
        // The stored destination's volume must be among the currently mounted external volumes,
        // otherwise nothing is inserted.
        if (location.volume !in availableVolumes) {
            throw IOException("所选存储卷不可用")
        }
        val collection = MediaStore.Video.Media.getContentUri(location.volume)
        var uri: Uri? = null
        var relativePath: String? = null
        var values: ContentValues? = null
        var creationError: Exception? = null
        // forEach cannot break, so return@forEach skips the remaining candidates once an insert
        // has produced a URI. A null result or an exception moves on to the next path, and only
        // the last exception is kept as the cause.
        MediaDirectoryProvider.getCandidatePaths(SaveMediaType.VIDEO, location.path)
            .forEach { path ->
                if (uri != null) return@forEach
                val candidate = ContentValues().apply {
                    put(MediaStore.Video.Media.DISPLAY_NAME, displayName)
                    put(MediaStore.Video.Media.MIME_TYPE, MIME_TYPE)
                    put(MediaStore.Video.Media.RELATIVE_PATH, path)
                    // The row stays pending, hidden from other apps, until IS_PENDING is set back
                    // to 0 after the copy.
                    put(MediaStore.Video.Media.IS_PENDING, 1)
                }
                try {
                    uri = resolver.insert(collection, candidate)
                } catch (error: Exception) {
                    creationError = error
                }
                if (uri != null) {
                    relativePath = path
                    values = candidate
                }
            }
        val insertedUri = uri ?: throw IOException("无法创建系统相册视频", creationError)

        return try {
            // Mode "w" opens the row for writing. A null stream is turned into an IOException
            // inside use, which then triggers the row cleanup below.
            resolver.openOutputStream(insertedUri, "w")
                ?.buffered(COPY_BUFFER_BYTES)
                .use { output ->
                    if (output == null) throw IOException("无法写入系统相册视频")
                    BufferedInputStream(FileInputStream(file), COPY_BUFFER_BYTES)
                        .use { input -> input.copyTo(output, COPY_BUFFER_BYTES) }
                }

            // An update count of zero means the pending flag was not cleared, which is treated as
            // a failed publish.
            if (resolver.update(insertedUri, ContentValues().apply { put(MediaStore.Video.Media.IS_PENDING, 0) }, null, null) <= 0) {
                throw IOException("无法完成系统相册视频发布")
            }
            // Reading back the row returns what the provider actually stored rather than what was
            // requested. Any query failure is swallowed, and the values that were requested are
            // used instead.
            val queriedLocation = runCatching {
                val projection = arrayOf(MediaStore.Video.Media.RELATIVE_PATH, MediaStore.Video.Media.DISPLAY_NAME)
                resolver.query(insertedUri, projection, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RELATIVE_PATH)
                        val nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
                        cursor.getString(pathIndex) to cursor.getString(nameIndex)
                    } else {
                        null
                    }
                }
            }.getOrNull()
            // relativePath is set in the same step as uri, so it is non-null whenever insertedUri
            // exists.
            val resolvedPath = queriedLocation?.first ?: checkNotNull(relativePath)
            val resolvedName = queriedLocation?.second
                ?: values?.getAsString(MediaStore.Video.Media.DISPLAY_NAME)
                ?: displayName
            MediaDirectoryProvider.updateDestinationPath(SaveMediaType.VIDEO, location, resolvedPath)
            PublishedVideo(
                insertedUri,
                resolvedName,
                MediaDirectoryProvider.resolveAbsolutePath(context, location.volume, resolvedPath, resolvedName)
            )
        } catch (error: Throwable) {
            // The delete is wrapped in runCatching so that an error during cleanup cannot replace
            // the original error.
            runCatching { resolver.delete(insertedUri, null, null) }
            throw error
        }
    }

    /**
     * Suspends until the scanner callback runs. The isActive check stops a late callback from
     * resuming a continuation that has already been cancelled.
     */
    private suspend fun scanFile(context: Context, file: File): Uri? = suspendCancellableCoroutine { continuation ->
        MediaScannerConnection.scanFile(
            context.applicationContext,
            arrayOf(file.absolutePath),
            arrayOf(MIME_TYPE)
        ) { _, uri -> if (continuation.isActive) continuation.resume(uri) }
    }

    private fun uniqueFile(directory: File, displayName: String): File {
        val candidate = File(directory, displayName)
        if (!candidate.exists()) return candidate
        // For example, if "clip.mp4" exists, this tries "clip_1.mp4", then "clip_2.mp4", and so on
        // until a name is free. A name without a dot keeps the whole name as its base and gets the
        // extension "mp4".
        val base = displayName.substringBeforeLast('.', displayName)
        val extension = displayName.substringAfterLast('.', "mp4")
        var suffix = 1
        while (true) {
            val next = File(directory, "${base}_$suffix.$extension")
            if (!next.exists()) return next
            suffix++
        }
    }
}
