/*
 * Holds a resolved address for a location fix and converts it into the Baidu SDK's BDLocation.
 * Derived values depend on the source tag. For source "baidu", named POIs and the description come
 * from the POI list sorted by PoiDistanceSorter. Otherwise a synthetic POI and fallbacks built
 * from the address parts fill the gaps. toBDLocation records each BDLocation it builds in a weak
 * map, so addressMap can return the MapAddress behind that BDLocation while it is still reachable.
 */
package com.braviro.photo.watermark_camera.utils

import com.baidu.location.Address
import com.baidu.location.BDLocation
import com.baidu.location.Poi
import com.baidu.mapapi.search.core.PoiInfo
import java.util.Locale
import java.util.WeakHashMap

data class MapAddress(
    val fix: MapFix,
    val province: String = "",
    val city: String = "",
    val district: String = "",
    val town: String = "",
    val street: String = "",
    val number: String = "",
    val formattedAddress: String = "",
    val source: String,
    val pois: List<PoiInfo> = emptyList(),
    val adcode: String = "",
    val semanticDescription: String = ""
) {
    /**
     * True only when source is exactly "coordinates"; in that case the synthetic POI shows the
     * formatted coordinates.
     */
    val isCoordinates: Boolean get() = source == "coordinates"

    /**
     * Locale.US makes the decimal separator a dot, with six decimals, e.g. "31.230416,
     * 121.473701".
     */
    fun formatCoordinates(): String {
        val latLng = fix.toLatLng()
        return String.format(Locale.US, "%.6f, %.6f", latLng.latitude, latLng.longitude)
    }

    val namedPois: List<PoiInfo> get() {
        // For Baidu results, only POIs with a non-blank name are returned, sorted by distance, and
        // the list may be empty.
        if (source == "baidu") {
            return PoiDistanceSorter.sortByDistance(
                pois.filter { !it.name.isNullOrBlank() }
            )
        }
        // 非百度来源: 如果有命名POI则排序返回，否则基于地址构造一个PoiInfo
        val sorted = PoiDistanceSorter.sortByDistance(pois.filter { !it.name.isNullOrBlank() })
        // When there is no named POI, a single synthetic POI built from the address is returned,
        // so for non-Baidu sources this list is never empty.
        if (sorted.isEmpty()) {
            val poi = PoiInfo()
            poi.name = when {
                isCoordinates -> formatCoordinates()
                street.isNotBlank() -> street + number
                else -> locationDescription
            }
            poi.address = if (isCoordinates) poi.name else locationDescription
            poi.uid = "$source-address"
            poi.location = fix.toLatLng()
            // The distance is set to -1 rather than computed for this synthetic entry.
            poi.distance = -1
            return listOf(poi)
        }
        return sorted
    }

    val locationDescription: String get() {
        // For Baidu, the address text and the nearest POI name are combined by
        // LocationFormatter.joinWithDot. If that is blank, the trimmed semantic description is
        // used; if that is blank too, the generic fallback below runs.
        if (source == "baidu") {
            val nearestName = PoiDistanceSorter.sortByDistance(
                pois.filter { !it.name.isNullOrBlank() }
            ).firstOrNull()?.name
            val describe = LocationFormatter.joinWithDot(formattedAddress, nearestName)
                .ifBlank { semanticDescription.trim() }
            if (describe.isNotBlank()) return describe
        }
        // The fallback order is formattedAddress, then the non-blank parts joined without a
        // separator with exact duplicates removed (province and city both "Shanghai" appear once),
        // then the raw coordinates.
        val describe = formattedAddress.ifBlank {
            listOf(province, city, district, street, number)
                .filter { it.isNotBlank() }
                .distinct()
                .joinToString("")
        }.ifBlank {
            String.format(Locale.US, "%.6f, %.6f", fix.latitude, fix.longitude)
        }
        return describe
    }

    fun toBDLocation(): BDLocation {
        val location = BDLocation()
        val latLng = fix.toLatLng()

        location.latitude = latLng.latitude
        location.longitude = latLng.longitude
        location.coorType = "bd09ll"

        // The radius is set only for a finite, positive accuracy; NaN, infinity or zero leave the
        // BDLocation default.
        if (!fix.accuracy.isInfinite() && !fix.accuracy.isNaN() && fix.accuracy > 0f) {
            location.radius = fix.accuracy
        }

        // The timestamp is copied only when positive, and the altitude only when present.
        if (fix.timestamp > 0) {
            location.setTimeStamp(fix.timestamp)
        }
        fix.altitude?.let { location.altitude = it.toDouble() }
        location.setAddr(
            Address.Builder()
                .province(province)
                .city(city)
                .district(district)
                .town(town)
                .street(street)
                .streetNumber(number)
                .adcode(adcode)
                .build()
        )
        location.setLocationDescribe(locationDescription)
        // Each named POI is copied with null fields replaced by empty strings, plus a fixed 1.0
        // and an empty string for the other arguments.
        location.poiList = namedPois.map {
            Poi(it.uid ?: "", it.name ?: "", 1.0, "", it.address ?: "")
        }
        // Registered only after the BDLocation is fully populated; the weak key lets the entry
        // disappear once callers drop the BDLocation.
        addressByLocation[location] = this
        return location
    }

    companion object {
        private val addressByLocation = WeakHashMap<BDLocation, MapAddress>()

        /**
         * Exposes the live map itself, so callers see and can change the entries that toBDLocation
         * adds.
         */
        val addressMap: WeakHashMap<BDLocation, MapAddress> get() = addressByLocation
    }
}
