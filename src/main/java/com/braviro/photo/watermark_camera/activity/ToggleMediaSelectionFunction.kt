/*
 * Wraps LocalAlbumActivity.toggleMediaSelection as a function object, so a single ImageInfo
 * callback is forwarded to the activity unchanged.
 */
package com.braviro.photo.watermark_camera.activity

import com.braviro.photo.watermark_camera.model.ImageInfo

private class ToggleMediaSelectionFunction(receiver: LocalAlbumActivity) : Function1<ImageInfo, Unit> {
    private val receiver = receiver

    fun invokeToggleMediaSelection(info: ImageInfo) {
        this.receiver.toggleMediaSelection(info)
    }

    override fun invoke(p1: ImageInfo) {
        invokeToggleMediaSelection(p1)
    }
}
