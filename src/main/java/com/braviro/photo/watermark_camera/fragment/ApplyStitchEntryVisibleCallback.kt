/*
 * Adapts a Boolean callback so each value is forwarded unchanged to
 * CameraFragment.setStitchEntryVisible.
 */
package com.braviro.photo.watermark_camera.fragment

internal class ApplyStitchEntryVisibleCallback(private val fragment: CameraFragment) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        fragment.setStitchEntryVisible(value)
    }
}
