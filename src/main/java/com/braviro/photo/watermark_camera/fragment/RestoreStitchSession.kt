/*
 * Asks the session store to prune stitch sessions against a fixed age span given in milliseconds.
 */
package com.braviro.photo.watermark_camera.fragment

import com.braviro.photo.watermark_camera.utils.stitch.StitchSessionStore

internal fun restoreStitchSession(sessionStore: StitchSessionStore) {
    // 7 days in milliseconds.
    sessionStore.pruneSessions(604800000L)
}
