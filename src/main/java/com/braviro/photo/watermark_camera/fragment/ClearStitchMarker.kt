/*
 * Writes the given session back to the store and returns true, or returns false if saving throws.
 */
package com.braviro.photo.watermark_camera.fragment

import com.braviro.photo.watermark_camera.utils.stitch.StitchSession

internal fun CameraFragment.clearStitchMarker(retrySession: StitchSession): Boolean {
    return runCatching {
        stitchSessionStore.saveSession(retrySession)
        true
    }.getOrDefault(false)
}
