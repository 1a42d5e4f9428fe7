/*
 * Commits a stitch shot: it is marked pending only when the session keeps individual photos, then
 * the session is saved and shotCommitted is set for the caller.
 */
package com.braviro.photo.watermark_camera.fragment

import com.braviro.photo.watermark_camera.utils.stitch.StitchSession
import com.braviro.photo.watermark_camera.utils.stitch.StitchShot
import kotlin.jvm.internal.Ref

internal fun CameraFragment.commitStitchShot(
    updatedSession: StitchSession,
    shot: StitchShot,
    shotCommitted: Ref.BooleanRef,
) {
    if (updatedSession.config.saveIndividualPhotos) {
        stitchSessionStore.markShotPending(updatedSession.id, shot)
    }
    stitchSessionStore.saveSession(updatedSession)
    shotCommitted.element = true
}
