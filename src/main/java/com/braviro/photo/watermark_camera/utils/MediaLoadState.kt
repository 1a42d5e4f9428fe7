package com.braviro.photo.watermark_camera.utils

sealed class MediaLoadState {
    data object Idle : MediaLoadState()
    data object Loading : MediaLoadState()
    data object Empty : MediaLoadState()

    data class Content(
        val items: List<SaveItem>,
        val appMediaItems: List<PhotoSaveEntity> = emptyList(),
    ) : MediaLoadState()

    data class Error(val cause: Throwable) : MediaLoadState()

    val isContent: Boolean
        get() = this is Content

    companion object {
        fun fromItems(
            items: List<SaveItem>,
            appMediaItems: List<PhotoSaveEntity>,
        ): MediaLoadState = if (items.isEmpty()) {
            Empty
        } else {
            Content(items.toList(), appMediaItems.toList())
        }

        fun error(cause: Throwable): MediaLoadState = Error(cause)
    }
}
