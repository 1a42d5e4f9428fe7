/*
 * Models the stages of loading a media list: idle, loading, empty, content or error.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.ImageInfo

/** Also reached as LocalAlbumLoadState. */
typealias LocalAlbumLoadState = MediaLoadState

sealed class MediaLoadState {
    data object Idle : MediaLoadState()
    data object Loading : MediaLoadState()
    data object Empty : MediaLoadState()

    data class Content(
        val items: List<ImageInfo>,
        val appMediaItems: List<ImageInfo> = emptyList(),
    ) : MediaLoadState()

    data class Error(val cause: Throwable) : MediaLoadState()

    val isContent: Boolean
        get() = this is Content

    companion object {
        /**
         * An empty items list yields Empty even when appMediaItems has entries. Otherwise both
         * lists are copied, so later changes to the caller's lists don't reach the state.
         */
        fun fromItems(
            items: List<ImageInfo>,
            appMediaItems: List<ImageInfo>,
        ): MediaLoadState = if (items.isEmpty()) {
            Empty
        } else {
            Content(items.toList(), appMediaItems.toList())
        }

        fun error(cause: Throwable): MediaLoadState = Error(cause)
    }
}
