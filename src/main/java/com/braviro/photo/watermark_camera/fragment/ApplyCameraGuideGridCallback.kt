/*
 * Adapts a Boolean callback so each value is forwarded unchanged to
 * CameraFragment.updateCameraGuideGrid.
 */
package com.braviro.photo.watermark_camera.fragment

internal class ApplyCameraGuideGridCallback(
    private val fragment: CameraFragment
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        fragment.updateCameraGuideGrid(value)
    }
}
