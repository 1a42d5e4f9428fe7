package com.braviro.photo.watermark_camera.ads

/** Remembers the day the user closed the ad, and whether it may show at a given time. */
internal interface ClosedDayStore {
    fun saveClosedDay(day: String)
    fun shouldShowServiceAd(nowMillis: Long): Boolean
}
