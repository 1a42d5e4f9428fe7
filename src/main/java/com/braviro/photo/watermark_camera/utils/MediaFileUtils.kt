/*
 * Copies files with streams and finds the MediaStore content URI of an image or video from its
 * stored file path. Both lookups match the DATA column exactly in the external collection and
 * build the URI from the first row's _ID. An error is printed and gives null, and the cursor is
 * always closed.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * 媒体文件处理工具类
 */
object MediaFileUtils {

    /**
     * 拷贝文件
     */
    @Throws(FileNotFoundException::class)
    fun copyFile(source: File, destination: File) {
        // A missing source prints a message and returns without throwing, so the caller gets no
        // signal that nothing was copied.
        if (!source.exists()) {
            println("源文件不存在: ${source.absolutePath}")
            return
        }

        // use closes both streams even if the copy throws. An existing destination is overwritten
        // from the start.
        FileInputStream(source).use { input ->
            FileOutputStream(destination).use { output ->
                input.copyTo(output)
            }
        }
    }

    /**
     * 根据图片真实路径查询图片URI
     */
    fun findImageUri(context: Context, imagePath: String): Uri? {
        val contentResolver = context.contentResolver
        val imageCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        var cursor: Cursor? = null
        try {
            // The path is passed as a bound selection argument, so it must match the DATA value
            // exactly.
            cursor = contentResolver.query(
                imageCollection,
                arrayOf(MediaStore.Images.Media._ID),
                MediaStore.Images.Media.DATA + " = ?",
                arrayOf(imagePath),
                null
            )

            return cursor?.let {
                // Only the first matching row is used. No match, or a null cursor, gives null.
                if (it.moveToFirst()) {
                    val id = it.getLong(it.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                    ContentUris.withAppendedId(imageCollection, id)
                } else null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // finally runs after the return inside try too, so the cursor is closed on every path.
            cursor?.close()
        }
        return null
    }

    /**
     * 根据视频真实路径查询视频URI
     */
    fun findVideoUri(context: Context, videoPath: String): Uri? {
        val contentResolver = context.contentResolver
        val videoCollection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(
                videoCollection,
                arrayOf(MediaStore.Video.Media._ID),
                MediaStore.Video.Media.DATA + " = ?",
                arrayOf(videoPath),
                null
            )

            // Same first-row rule as the image lookup, against the video collection.
            return cursor?.let {
                if (it.moveToFirst()) {
                    val id = it.getLong(it.getColumnIndexOrThrow(MediaStore.Video.Media._ID))
                    ContentUris.withAppendedId(videoCollection, id)
                } else null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return null
    }
}
