/*
 * Wraps LocalAlbumActivity.toggleDateSelection as a function object, passing the mutable item list
 * straight through so the activity receives the same list instance.
 */
package com.braviro.photo.watermark_camera.activity

import com.braviro.photo.watermark_camera.model.ImageInfo

private class ToggleDateSelectionFunction(receiver: LocalAlbumActivity) : Function1<MutableList<ImageInfo>, Unit> {
    private val receiver = receiver

    fun invokeToggleDateSelection(items: MutableList<ImageInfo>) {
        this.receiver.toggleDateSelection(items)
    }

    override fun invoke(p1: MutableList<ImageInfo>) {
        invokeToggleDateSelection(p1)
    }
}
