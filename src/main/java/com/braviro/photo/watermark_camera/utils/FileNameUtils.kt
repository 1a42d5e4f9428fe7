/*
 * Strips the directories and the last extension, so "/a/b.tar.gz" gives "b.tar".
 */
package com.braviro.photo.watermark_camera.utils

/**
 * 文件名处理工具类
 */
object FileNameUtils {

    fun getBaseName(path: String): String =
        path.substringAfterLast("/").substringBeforeLast(".")
}
