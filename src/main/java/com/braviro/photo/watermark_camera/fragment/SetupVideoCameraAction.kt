/*
 * Wraps CameraFragment.setupVideoCamera as a no-argument function that calls it on each invoke.
 */
package com.braviro.photo.watermark_camera.fragment

internal class SetupVideoCameraAction(
    private val fragment: CameraFragment
) : () -> Unit {
    override fun invoke() {
        fragment.setupVideoCamera()
    }
}
