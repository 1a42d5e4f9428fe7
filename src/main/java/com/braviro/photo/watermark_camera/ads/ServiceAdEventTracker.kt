/*
 * Filters ad events before reporting: exposure is reported only once, and after a close or
 * markClosed nothing more is reported. Synchronized methods keep each check-and-report atomic.
 */
package com.braviro.photo.watermark_camera.ads

internal class ServiceAdEventTracker(private val reporter: (TopServiceAdEvent) -> Unit) {
    private var exposed = false
    private var closed = false

    @Synchronized
    fun markClosed() {
        closed = true
    }

    @Synchronized
    fun trackExposure() {
        if (closed || exposed) return
        exposed = true
        reporter.invoke(TopServiceAdEvent.EXPOSURE)
    }

    @Synchronized
    fun trackClick() {
        if (closed) return
        reporter.invoke(TopServiceAdEvent.CLICK)
    }

    @Synchronized
    fun trackClose() {
        if (closed) return
        closed = true
        reporter.invoke(TopServiceAdEvent.CLOSE)
    }
}
