/*
 * Narrows an album folder's items to those matching a search term in the watermark, file name or
 * date field. A watermark search first gathers keys whose configured watermark names contain the
 * term, ignoring case, and passes them with the term to the archive; if no key comes back, it
 * returns at once. A date search builds one date filter up front. Items then pass the app-photo
 * path policy and after that the test for the chosen field.
 */
package com.braviro.photo.watermark_camera.activity

import android.content.Context
import com.braviro.photo.watermark_camera.model.ImageInfo
import com.braviro.photo.watermark_camera.utils.Config
import com.braviro.photo.watermark_camera.utils.LocalAlbumAppPhotoFilterPolicy
import com.braviro.photo.watermark_camera.utils.PhotoWatermarkArchive
import com.braviro.photo.watermark_camera.view.AlbumSearchOverlay
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun filterFolderItems(
    context: Context,
    field: AlbumSearchOverlay.Field,
    term: String,
    folderItems: List<ImageInfo>,
    paths: Set<String>,
    enabled: Boolean
): List<ImageInfo> {
    // The resulting keys are compared with each item's path and content URI, so an archive key can
    // match either form.
    val watermarkKeys = if (field == AlbumSearchOverlay.Field.WATERMARK) {
        val allKeys = Config.allWatermarkItems
            .filter { it.name.contains(term, true) }
            .map { it.watermarkKey }
            .toSet()
        PhotoWatermarkArchive
            .matchingKeys(context.applicationContext, term, allKeys)
    } else {
        emptySet()
    }
    // With no keys, no item can pass the watermark test, so the folder is not scanned.
    if (field == AlbumSearchOverlay.Field.WATERMARK && watermarkKeys.isEmpty()) {
        return emptyList()
    }
    // The filter is built once rather than per item; it stays null for other fields, so the
    // non-null assertion in the DATE branch only runs when it exists.
    val dateFilter = if (field == AlbumSearchOverlay.Field.DATE) {
        AlbumSearchOverlay.DateFilter(term)
    } else {
        null
    }
    // The path policy runs first; while items are tested, ensureActive throws
    // CancellationException if the calling coroutine was cancelled, so a long folder stops
    // partway.
    return LocalAlbumAppPhotoFilterPolicy.filterByAppPhotoPaths(folderItems, paths, enabled)
        .filter { item ->
            coroutineContext.ensureActive()
            when (field) {
                AlbumSearchOverlay.Field.WATERMARK ->
                    watermarkKeys.contains(item.path) || watermarkKeys.contains(item.contentUri)

                AlbumSearchOverlay.Field.FILENAME ->
                    item.name.contains(term, true)

                AlbumSearchOverlay.Field.DATE ->
                    dateFilter!!.matches(item.modifyTime)
            }
        }
}
