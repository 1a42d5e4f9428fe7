/*
 * Wraps LocalAlbumActivity.handleMediaPreview as a function object, so the activity's method can
 * be passed as an (ImageInfo) -> Unit callback; each item is forwarded unchanged.
 */
package com.braviro.photo.watermark_camera.activity

import com.braviro.photo.watermark_camera.model.ImageInfo

private class HandleMediaPreviewFunction(receiver: LocalAlbumActivity) : Function1<ImageInfo, Unit> {
    private val receiver = receiver

    fun invokeHandleMediaPreview(info: ImageInfo) {
        this.receiver.handleMediaPreview(info)
    }

    override fun invoke(p1: ImageInfo) {
        invokeHandleMediaPreview(p1)
    }
}
