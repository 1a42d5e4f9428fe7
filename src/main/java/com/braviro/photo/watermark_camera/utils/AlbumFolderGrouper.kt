/*
 * Groups media items into albums by each item's parent directory, and puts one aggregate entry
 * holding every item in front of those albums. The albums themselves are ordered newest first by
 * the comparator at the bottom.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.ImageInfo
import java.io.File

/**
 * 将媒体列表按所在文件夹整理为相册列表。
 */
object AlbumFolderGrouper {
    /**
     * 一个相册文件夹或聚合入口。
     */
    data class AlbumFolder(
        val name: String,
        val path: String?,
        val items: List<ImageInfo>,
        val cover: ImageInfo?
    )

    /**
     * 从媒体列表中生成相册列表。
     *
     * “图片和视频”聚合项始终作为第一项；其余文件夹按最新修改时间降序排列。
     */
    fun groupByFolder(items: List<ImageInfo>): List<AlbumFolder> {
        /**
         * Empty input yields no entries at all, not even the aggregate one.
         */
        if (items.isEmpty()) return emptyList()

        /**
         * Content URIs and paths with no parent share the empty key, so they land in one album
         * named 未知影集 with a null path. Each cover is the album's first item in input order, not
         * its newest.
         */
        val folders = items
            .groupBy { (if (it.path.startsWith("content://")) null else File(it.path).parentFile)?.absolutePath.orEmpty() }
            .map { (path, itemsInFolder) ->
                AlbumFolder(
                    name = File(path).name.takeIf { it.isNotBlank() } ?: "未知影集",
                    path = path.takeIf { it.isNotBlank() },
                    items = itemsInFolder,
                    cover = itemsInFolder.firstOrNull()
                )
            }
            .sortedWith(AlbumFolderComparator())

        return listOf(
            AlbumFolder(
                name = "图片和视频",
                path = null,
                items = items,
                cover = items.firstOrNull()
            )
        ) + folders
    }

    /**
     * Compares each album's newest modifyTime in reverse order, treating an album with no times as
     * 0; sortedWith is stable, so ties keep their first-appearance order.
     */
    private class AlbumFolderComparator : Comparator<AlbumFolder> {
        override fun compare(left: AlbumFolder, right: AlbumFolder): Int =
            compareValues(
                right.items.maxOfOrNull { it.modifyTime } ?: 0L,
                left.items.maxOfOrNull { it.modifyTime } ?: 0L
            )
    }
}
