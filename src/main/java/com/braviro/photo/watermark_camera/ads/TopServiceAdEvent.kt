package com.braviro.photo.watermark_camera.ads

/** Top service-ad events with their analytics event ids. */
enum class TopServiceAdEvent(val eventId: String) {
    EXPOSURE("topServiceAd_exposure"),
    CLICK("topServiceAd_click"),
    CLOSE("topServiceAd_close"),
}
