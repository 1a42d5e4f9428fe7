/*
 * Computes distances in metres between two coordinates. distanceBetween passes the Baidu SDK call
 * as a lambda into distanceOrFallback. That method validates both points, keeps the SDK value only
 * if it is finite and non-negative, and otherwise uses haversineDistance on a sphere. Invalid
 * coordinates yield positive infinity instead of an exception, so any comparison against a finite
 * threshold treats them as farther away.
 */
package com.braviro.photo.watermark_camera.utils

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** 两点距离计算：优先使用百度SDK，不可用时以半正矢公式回退 */
object GeoDistance {
    /**
     * Mean Earth radius in metres; haversine results scale linearly with it.
     */
    private const val EARTH_RADIUS_METERS = 6_371_000.0

    /** 用百度SDK算出两点距离，假如SDK不稳以回退手段（半正矢公式）实作 */
    fun distanceBetween(start: LatLng, end: LatLng): Double {
        return distanceOrFallback(
            start.latitude,
            start.longitude,
            end.latitude,
            end.longitude
        ) { lat1, lng1, lat2, lng2 ->
            baiduDistance(lat1, lng1, lat2, lng2)
        }
    }

    /** 百度SDK距离 */
    fun baiduDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        return DistanceUtil.getDistance(LatLng(lat1, lng1), LatLng(lat2, lng2))
    }

    /** 验证坐标 */
    fun isValidCoordinate(lat: Double, lng: Double): Boolean {
        // Double.MIN_VALUE is the smallest positive double, so only that exact tiny value is
        // excluded. NaN and infinities fail. Bounds are inclusive, so latitude 90 and longitude
        // -180 pass.
        return !lat.isInfinite() && !lat.isNaN() &&
            lat != Double.MIN_VALUE &&
            lat in -90.0..90.0 &&
            -180.0 <= lng && lng <= 180.0 &&
            !lng.isInfinite() && !lng.isNaN() &&
            lng != Double.MIN_VALUE
    }

    /** 以半正矢公式（Haversine）计算两点间公尺距离 */
    fun haversineDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val phi1 = Math.toRadians(lat1)
        val phi2 = Math.toRadians(lat2)
        val deltaPhi = Math.toRadians(lat2 - lat1)
        val deltaLambda = Math.toRadians(lng2 - lng1)
        // a is the haversine of the central angle. For example, two equator points one degree of
        // longitude apart give a of about 7.615e-5.
        val a = sin(deltaPhi / 2) * sin(deltaPhi / 2) +
            cos(phi1) * cos(phi2) * sin(deltaLambda / 2) * sin(deltaLambda / 2)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return EARTH_RADIUS_METERS * c
    }

    /** 校验坐标后优先取SDK结果，结果无效时回退到半正矢公式；坐标无效返回正无穷 */
    fun distanceOrFallback(
        lat1: Double,
        lng1: Double,
        lat2: Double,
        lng2: Double,
        sdkDistance: ((Double, Double, Double, Double) -> Double)?
    ): Double {
        if (!isValidCoordinate(lat1, lng1) || !isValidCoordinate(lat2, lng2)) {
            return Double.POSITIVE_INFINITY
        }
        val sdkResult = if (sdkDistance != null) {
            try {
                // Any Throwable from the SDK call, including errors when its classes cannot be
                // linked, becomes null and leads to the haversine fallback.
                sdkDistance(lat1, lng1, lat2, lng2)
            } catch (e: Throwable) {
                null
            }
        } else {
            null
        }
        // NaN, infinite or negative SDK values are discarded; for example, an SDK result of -1
        // falls through to the haversine result.
        if (sdkResult != null &&
            !sdkResult.isInfinite() &&
            !sdkResult.isNaN() &&
            sdkResult >= 0.0
        ) {
            return sdkResult
        }
        return haversineDistance(lat1, lng1, lat2, lng2)
    }
}
