/*
 * Wraps LocalAlbumActivity.renderLoadState as a function object, so each LocalAlbumLoadState
 * passed in is forwarded to the activity unchanged.
 */
package com.braviro.photo.watermark_camera.activity

import com.braviro.photo.watermark_camera.utils.LocalAlbumLoadState

private class RenderLoadStateFunction(receiver: LocalAlbumActivity) : Function1<LocalAlbumLoadState, Unit> {
    private val receiver = receiver

    fun invokeRenderLoadState(state: LocalAlbumLoadState) {
        this.receiver.renderLoadState(state)
    }

    override fun invoke(p1: LocalAlbumLoadState) {
        invokeRenderLoadState(p1)
    }
}
