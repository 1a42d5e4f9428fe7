/*
 * Holds one location fix together with its coordinate system and converts it to a BD09 LatLng.
 * fromBdLocation first reuses any snapshot registered for that exact BDLocation in
 * MapAddress.addressMap. Otherwise it normalises the coordinate type and replaces unusable
 * accuracy, timestamp and altitude with NaN, 0L or null. toLatLng returns bd09ll coordinates
 * unchanged and otherwise converts through the SDK, using CoordinateFallback when the SDK classes
 * cannot be linked.
 */
package com.braviro.photo.watermark_camera.utils

import com.baidu.location.BDLocation
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.CoordinateConverter

/** 储存一次定位的座标快照 */
data class MapFix(
    val latitude: Double,
    val longitude: Double,
    /** "bd09ll" / "wgs84ll" / "gcj02ll" */
    val coordType: String,
    /** 水平精度(公尺)，未知为 NaN */
    val accuracy: Float = Float.NaN,
    val timestamp: Long = 0L,
    val altitude: Double? = null
) {
    /**
     * 取得百度图资所需的 BD09 座标。
     * CoordinateConverter 转换抛出 LinkageError 时，改用本地回退换算。
     */
    fun toLatLng(): LatLng {
        if (coordType == "bd09ll") {
            return LatLng(latitude, longitude)
        }
        return try {
            // Every type other than wgs84ll, including unknown strings, is sent to the SDK as
            // COMMON.
            val sdkType = if (coordType == "wgs84ll") {
                CoordinateConverter.CoordType.GPS
            } else {
                CoordinateConverter.CoordType.COMMON
            }
            CoordinateConverter()
                .from(sdkType)
                .coord(LatLng(latitude, longitude))
                .convert()
        } catch (e: LinkageError) {
            val converted = CoordinateFallback.convertToBd09(latitude, longitude, coordType)
            LatLng(converted.latitude, converted.longitude)
        }
    }

    companion object {
        /**
         * 从百度定位结果提取经纬度快照。若该定位已登记对应的快照则直接取用，
         * 否则依座标源系统推算。
         */
        fun fromBdLocation(location: BDLocation): MapFix {
            MapAddress.addressMap[location]?.fix?.let { return it }

            // Unknown or null types become bd09ll, so toLatLng passes those coordinates through
            // unconverted.
            val coordType = when (location.coorType) {
                "wgs84" -> "wgs84ll"
                "gcj02" -> "gcj02ll"
                else -> "bd09ll"
            }
            val radius = location.radius
            // A radius of zero or below counts as unknown and becomes NaN.
            val accuracy = if (radius.isInfinite() || radius.isNaN() || radius <= 0f) {
                Float.NaN
            } else {
                radius
            }
            // Zero or negative timestamps collapse to 0L, the same as the default.
            val timestamp = location.timeStamp.let { if (it > 0) it else 0L }
            val altitude = location.altitude.takeIf {
                location.hasAltitude() &&
                    !it.isInfinite() &&
                    !it.isNaN() &&
                    it != Double.MIN_VALUE
            }
            return MapFix(
                latitude = location.latitude,
                longitude = location.longitude,
                coordType = coordType,
                accuracy = accuracy,
                timestamp = timestamp,
                altitude = altitude
            )
        }
    }
}
