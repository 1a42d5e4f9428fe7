/*
 * Identifies a place for a weather lookup, either by a six-digit adcode or by a map fix.
 * fromLocation prefers the adcode, isValid checks whichever form is present, and isSameLocation
 * decides whether two queries are close enough to share a result.
 */
package com.braviro.photo.watermark_camera.utils

import com.baidu.location.BDLocation
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

data class WeatherQuery(val adcode: String? = null, val fix: MapFix? = null) {
    fun isSameLocation(other: WeatherQuery): Boolean {
        // If either side has an adcode, only adcodes are compared, so an adcode query never
        // matches a fix-only one.
        if (adcode != null || other.adcode != null) return adcode == other.adcode
        val first = fix ?: return false
        val second = other.fix ?: return false
        if (first.coordType != second.coordType) return false
        // Haversine distance on a 6,371,000 m sphere; coerceIn keeps rounding error out of asin.
        // Example: 0.001° of latitude is about 111 m, under the 200 m limit.
        val latitudeDelta = Math.toRadians(second.latitude - first.latitude)
        val longitudeDelta = Math.toRadians(second.longitude - first.longitude)
        val a = sin(latitudeDelta / 2) * sin(latitudeDelta / 2) +
            cos(Math.toRadians(first.latitude)) * cos(Math.toRadians(second.latitude)) *
            sin(longitudeDelta / 2) * sin(longitudeDelta / 2)
        val meters = 6_371_000 * 2 * asin(sqrt(a.coerceIn(0.0, 1.0)))
        return meters < 200.0
    }

    val isValid: Boolean
        get() = if (adcode != null) {
            // Exactly six digits, the first non-zero.
            adcode.matches(Regex("[1-9]\\d{5}"))
        } else {
            fix != null && fix.coordType in listOf(
                "wgs84ll",
                "gcj02ll",
                "bd09ll"
            ) && LocationFixValidator.isValidFix(fix.latitude, fix.longitude, 1f, 0)
        }

    companion object Factory {
        fun fromLocation(location: BDLocation): WeatherQuery {
            // A blank or malformed adcode falls back to a query built from the fix.
            val reportedAdcode = location.adCode?.trim()
                ?.takeIf { it.matches(Regex("[1-9]\\d{5}")) }
            return if (reportedAdcode != null) {
                WeatherQuery(reportedAdcode)
            } else {
                WeatherQuery(fix = MapFix.fromBdLocation(location))
            }
        }
    }
}
