package com.braviro.photo.watermark_camera.ads

import android.view.ViewGroup

/** Creates an ad session that shows its ad in [container] and reports to [events]. */
internal interface AdFactory {
    fun createSession(container: ViewGroup, events: AdEvents): AdSession
}
