/*
 * Deletes this session from the store by id; any exception reaches the caller.
 */
package com.braviro.photo.watermark_camera.fragment

import com.braviro.photo.watermark_camera.utils.stitch.StitchSession

internal fun CameraFragment.composeStitchCleanupFirst(session: StitchSession): Boolean =
    stitchSessionStore.deleteSession(session.id)
