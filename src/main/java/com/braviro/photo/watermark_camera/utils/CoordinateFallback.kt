/*
 * Converts a latitude/longitude pair into BD09LL. BD09LL input passes through unchanged. WGS84
 * input is first shifted to GCJ-02 by wgs84ToGcj02, which applies the shift only inside a fixed
 * bounding box. Any other input is treated as GCJ-02. Every non-BD09LL point then gets the
 * polar-coordinate shift in convertToBd09.
 */
package com.braviro.photo.watermark_camera.utils

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * CoordinateFallback 是一个简单的坐标转换辅助工具，
 * 用于将不同坐标系统（WGS84、GCJ-02）的经纬度转换为百度地图使用的 BD09LL 坐标系。
 *
 * - bd09ll：原样返回；
 * - wgs84ll：先转换为 GCJ-02（仅在中国范围内偏移），再转换为 BD09LL；
 * - 其他：按 GCJ-02 直接转换为 BD09LL。
 */
internal object CoordinateFallback {


    /**
     * 经纬度坐标数据类
     */
    data class CoordinatePoint(val latitude: Double, val longitude: Double)

    /**
     * 将经纬度数据转换为 BD09LL（百度地图使用）
     * @param latitude 纬度
     * @param longitude 经度
     * @param crs 传入坐标的坐标系类型（区分大小写）：bd09ll 原样返回，wgs84ll 先转为 GCJ-02，其余按 GCJ-02 处理
     * @return BD09LL 坐标点
     * */
    internal fun convertToBd09(latitude: Double, longitude: Double, crs: String): CoordinatePoint {
        /**
         * The crs check is case-sensitive, so "BD09LL" or "WGS84LL" fall through and are handled
         * as GCJ-02.
         */
        if (crs == "bd09ll") return CoordinatePoint(latitude, longitude)
        /**
         * WGS84 points outside the box in wgs84ToGcj02 come back unchanged, but they still get the
         * BD09 shift below.
         */
        val gcj = if (crs == "wgs84ll") wgs84ToGcj02(latitude, longitude) else CoordinatePoint(latitude, longitude)
        val x = gcj.longitude
        val y = gcj.latitude
        /**
         * The point is treated as polar coordinates, with longitude as x and latitude as y. Radius
         * and angle each get a small sine/cosine perturbation, and fixed offsets are added last.
         * Example: GCJ (0, 0) gives z = 0 and theta = 0.000003, so the result is latitude 0.006,
         * longitude 0.0065.
         */
        val z = hypot(x, y) + 0.00002 * sin(y * 52.35987755982988)
        val theta = atan2(y, x) + 0.000003 * cos(x * 52.35987755982988)
        return CoordinatePoint(z * sin(theta) + 0.006, z * cos(theta) + 0.0065)
    }


    /**
     * WGS84 转 GCJ-02，中国范围外的坐标原样返回
     */
    fun wgs84ToGcj02(lat: Double, lon: Double): CoordinatePoint {
        val a = 6378245.0
        val ee = 0.00669342162296594323
        fun delta(wgsLat: Double, wgsLon: Double): CoordinatePoint {
            // Both offsets are polynomials plus sine terms in the distance from longitude 105 and
            // latitude 35, and they are not yet in degrees.
            var dLat = -100.0 + 2.0 * (wgsLon - 105.0) + 3.0 * (wgsLat - 35.0) +
                0.2 * (wgsLat - 35.0) * (wgsLat - 35.0) + 0.1 * (wgsLon - 105.0) * (wgsLat - 35.0) +
                0.2 * sqrt(abs(wgsLon - 105.0)) +
                ((20.0 * sin(6.0 * (wgsLon - 105.0) * PI) + 20.0 * sin(2.0 * (wgsLon - 105.0) * PI)) * 2.0 / 3.0 +
                (20.0 * sin((wgsLat - 35.0) * PI) + 40.0 * sin((wgsLat - 35.0) * PI / 3.0)) * 2.0 / 3.0 +
                (160.0 * sin((wgsLat - 35.0) * PI / 12.0) + 320 * sin((wgsLat - 35.0) * PI / 30.0)) * 2.0 / 3.0)
            var dLon = 300.0 + (wgsLon - 105.0) + 2.0 * (wgsLat - 35.0) +
                0.1 * (wgsLon - 105.0) * (wgsLon - 105.0) + 0.1 * (wgsLon - 105.0) * (wgsLat - 35.0) +
                0.1 * sqrt(abs(wgsLon - 105.0)) +
                ((20.0 * sin(6.0 * (wgsLon - 105.0) * PI) + 20.0 * sin(2.0 * (wgsLon - 105.0) * PI)) * 2.0 / 3.0 +
                (20.0 * sin((wgsLon - 105.0) * PI) + 40.0 * sin((wgsLon - 105.0) * PI / 3.0)) * 2.0 / 3.0 +
                (150.0 * sin((wgsLon - 105.0) * PI / 12.0) + 300.0 * sin((wgsLon - 105.0) * PI / 30.0)) * 2.0 / 3.0)
            // The lines below divide the raw offsets by values built from a, ee and the latitude
            // to turn them into degree shifts. cos(radLat) stays positive because only latitudes
            // up to 55.8271 reach this code.
            val radLat = wgsLat / 180.0 * PI
            val magic = 1 - sin(radLat).pow(2) * ee
            val sqrtMagic = sqrt(magic)
            dLat = dLat * 180.0 / ((a * (1 - ee)) / (magic * sqrtMagic) * PI)
            dLon = dLon * 180.0 / (a / sqrtMagic * cos(radLat) * PI)
            return CoordinatePoint(wgsLat + dLat, wgsLon + dLon)
        }
        // Both ranges are inclusive, and a NaN latitude or longitude fails the check and is
        // returned unchanged.
        return if (lon !in 72.004..137.8347 || lat !in 0.8293..55.8271) CoordinatePoint(lat, lon) else delta(lat, lon)
    }

}
