/*
 * Gives photo-saving code its target directories inside the app's private filesDir, each created
 * with mkdirs when absent. One name is fixed; the other comes from
 * PinpaiSessionCleaner.sessionFolderName for the given variant flag.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import java.io.File

/**
 * 拍照落盘目录。
 *
 * - [getPicturesDir]：`filesDir/pictures`。
 * - [getPicturesSubdir]：`filesDir` 下由 [PinpaiSessionCleaner] 给出名称的子目录。
 */
object PhotoStorage {

    /** `context.filesDir/pictures`，不存在则创建。 */
    fun getPicturesDir(context: Context): File {
        val dir = File(context.filesDir, "pictures")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /** `context.filesDir` 下由 [PinpaiSessionCleaner] 决定名称的子目录，不存在则创建。 */
    fun getPicturesSubdir(context: Context, variant: Boolean = false): File {
        val dir = File(context.filesDir, PinpaiSessionCleaner.sessionFolderName(variant))
        if (!dir.exists()) dir.mkdirs()
        return dir
    }
}
