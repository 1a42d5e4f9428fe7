/*
 * Deletes a session's stored data by id and discards both the result and any exception, so cleanup
 * never fails the caller.
 */
package com.braviro.photo.watermark_camera.fragment

import com.braviro.photo.watermark_camera.utils.stitch.StitchSessionStore

internal fun clearStitchSessionFiles(
    sessionStore: StitchSessionStore,
    sessionId: String
) {
    runCatching {
        sessionStore.deleteSession(sessionId)
    }
}
