/*
 * Turns a GPS coordinate into a display address for batch use, returning an empty string unless
 * the map lookup yields at least one structured address field or a named POI.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import com.baidu.mapapi.search.core.PoiInfo

class BatchReverseGeocodeResolver(
    private val context: Context
) {
    suspend fun resolve(
        latLng: PhotoMetadataResolver.GpsCoordinates,
        coordType: String = "wgs84ll"
    ): String {
        val resolved = MapAddressResolver.resolve(
            context = context,
            fix = MapFix(latLng.latitude, latLng.longitude, coordType),
        )

        // A lookup that gives only coordinates, or whose source is "unavailable", produces an
        // empty string so callers can tell that no address was found.
        if (resolved.isCoordinates || resolved.source == "unavailable") {
            return ""
        }

        val hasStructuredAddress = listOf(
            resolved.formattedAddress,
            resolved.province,
            resolved.city,
            resolved.district,
            resolved.town,
            resolved.street,
            resolved.number,
            resolved.semanticDescription
        ).any { !it.isNullOrBlank() }
        if (hasStructuredAddress) {
            return resolved.locationDescription
        }

        // With no structured field at all, locationDescription is kept only when at least one POI
        // has a non-blank name.
        val hasMeaningfulPoiName = resolved.pois.any { poi: PoiInfo -> !poi.name.isNullOrBlank() }
        return if (hasMeaningfulPoiName) resolved.locationDescription else ""
    }
}
