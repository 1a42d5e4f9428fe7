/*
 * Collects the paths of the app's own photos, then uses that set to narrow a folder's items to
 * just those photos when filtering is switched on.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.ImageInfo

/**
 * 本地相册「只显示应用照片」过滤的纯逻辑。
 */
object LocalAlbumAppPhotoFilterPolicy {

    fun appPhotoPaths(appMediaItems: List<ImageInfo>): Set<String> =
        appMediaItems.asSequence()
            .filterNot { it.isVideo }
            .map { it.path }
            .toSet()

    fun filterByAppPhotoPaths(
        folderItems: List<ImageInfo>,
        appPhotoPaths: Set<String>,
        filterEnabled: Boolean,
    ): List<ImageInfo> {
        // With filtering off, the same list comes back unchanged, including its videos.
        if (!filterEnabled) return folderItems
        // Videos are dropped even if their path is in the set, and paths must match exactly.
        return folderItems.filter { !it.isVideo && it.path in appPhotoPaths }
    }
}
