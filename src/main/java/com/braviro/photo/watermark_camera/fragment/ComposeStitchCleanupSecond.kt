/*
 * Removes this session from the store by id and returns the store's Boolean result.
 */
package com.braviro.photo.watermark_camera.fragment

import com.braviro.photo.watermark_camera.utils.stitch.StitchSession

internal fun CameraFragment.composeStitchCleanupSecond(session: StitchSession): Boolean =
    stitchSessionStore.deleteSession(session.id)
