/*
 * Computes placement coordinates for a list of items around a center point, and parses and checks
 * latitude/longitude pairs. plan first validates the center and, in random mode, the radius
 * bounds, then walks the items in order. Items without a coordinate field are recorded as skipped;
 * every other item gets either the center itself or a point that destination computes from a
 * random radius and bearing. destination wraps its longitude through normalizeLongitude so results
 * stay in range. parse splits text on one comma and reads each half with parseHemisphereValue, and
 * firstValid picks the first candidate that passes isValidCoordinate.
 */
package com.braviro.photo.watermark_camera.utils

import java.util.Locale
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * 坐标生成 / 解析 / 校验的核心逻辑（纯逻辑对象，无 Android 依赖）
 */
internal object CoordinateGenerator {
    data class Coordinate(val latitude: Double, val longitude: Double)

    data class Item(val id: String, val hasCoordinateField: Boolean)

    /** 计算出的分配结果（纯坐标） */
    data class Assignment(val itemId: String, val latitude: Double, val longitude: Double)

    /**
     * Both lists keep the order of the input items, and each item ends up in exactly one of them.
     */
    data class Plan(val assignments: List<Assignment>, val skippedItemIds: List<String>)

    /** One comma or full-width comma between latitude and longitude (CoordinateFormatter turns a newline into a comma). */
    private val separatorRegex = Regex("[,，]")

    /** A signed decimal (group 1), an optional degree sign, then an optional N/S/E/W letter (group 2). */
    private val coordinatePattern = Regex("([+-]?\\d+(?:\\.\\d+)?)\\s*°?\\s*([NSEWnsew]?)")

    /**
     * In random mode the radius comes from randomRadiusMeters when it is given, otherwise
     * uniformly from minRadius..maxRadius. Injected generators must return a radius inside those
     * bounds and a bearing in [0, 360). Otherwise require throws IllegalArgumentException partway
     * through the loop, and no Plan is returned. Fixed mode ignores both generators and the radii.
     */
    fun plan(
        items: List<Item>,
        centerLatitude: Double,
        centerLongitude: Double,
        isRandom: Boolean,
        randomRadiusMeters: (() -> Double)? = null,
        nextRandomBearingDegrees: () -> Double = { Random.Default.nextDouble(0.0, 360.0) },
        minRadius: Double = 1.0,
        maxRadius: Double = 150.0,
    ): Plan {
        requireValidLatLng(centerLatitude, centerLongitude)
        if (isRandom) {
            // Radii are only checked in random mode, so fixed placement accepts any minRadius and
            // maxRadius.
            requireValidRadii(minRadius, maxRadius)
        }

        val assignments = ArrayList<Assignment>(items.size)
        val skipped = ArrayList<String>()
        items.forEach { item ->
            if (!item.hasCoordinateField) {
                skipped.add(item.id)
                return@forEach
            }
            val coord = if (isRandom) {
                val radius =
                    randomRadiusMeters?.invoke() ?: randomInRange(minRadius, maxRadius, Random.Default)
                val bearing = nextRandomBearingDegrees()
                // Checked after generation because a supplied randomRadiusMeters may return
                // anything, while the default draw stays within the bounds.
                require(radius.isFinite() && radius in minRadius..maxRadius) { "" }
                require(bearing.isFinite() && bearing >= 0.0 && bearing < 360.0) {
                    "Random bearing must be between 0 (inclusive) and 360 (exclusive) degrees"
                }
                destination(
                    centerLatitude = centerLatitude,
                    centerLongitude = centerLongitude,
                    distanceMeters = radius,
                    bearingDegrees = bearing
                )
            } else {
                Coordinate(centerLatitude, centerLongitude)
            }
            assignments.add(
                Assignment(
                    itemId = item.id,
                    latitude = coord.latitude,
                    longitude = coord.longitude
                )
            )
        }

        // Copies the working lists, so the returned Plan shares no mutable list with this method.
        return Plan(assignments = assignments.toList(), skippedItemIds = skipped.toList())
    }

    /**
     * Bounds are inclusive, so (90, -180) is valid, but exactly (0, 0) is rejected and so counts
     * as a missing coordinate.
     */
    fun isValidCoordinate(coordinate: Coordinate): Boolean {
        val lat = coordinate.latitude
        val lng = coordinate.longitude
        return lat.isFinite() && lng.isFinite() && lat in -90.0..90.0 && lng in -180.0..180.0 &&
                !(lat == 0.0 && lng == 0.0)
    }

    fun normalizeLongitude(longitude: Double): Double {
        // Adding 360 before the second modulo offsets Kotlin's % keeping the dividend's sign. For
        // 190: (370 % 360 + 360) % 360 = 10, and 10 - 180 = -170. For -190: (-10 + 360) % 360 =
        // 350, giving 170. Note that 180 maps to -180.
        val normalized = ((longitude + 180.0) % 360.0 + 360.0) % 360.0
        return normalized - 180.0
    }

    /**
     * Forward great-circle formula on a sphere of mean radius 6,371,008.8 m. The bearing is in
     * degrees clockwise from north: 0 raises latitude and 90 moves east.
     */
    fun destination(
        centerLatitude: Double,
        centerLongitude: Double,
        distanceMeters: Double,
        bearingDegrees: Double
    ): Coordinate {
        // Zero distance returns the center exactly, without trig rounding and without normalizing
        // its longitude.
        if (distanceMeters == 0.0) {
            return Coordinate(latitude = centerLatitude, longitude = centerLongitude)
        }
        val radius = 6_371_008.8
        val lat1 = toRadians(centerLatitude)
        val lon1 = toRadians(centerLongitude)
        val angularDistance = distanceMeters / radius
        val bearing = toRadians(bearingDegrees)
        val sinLat1 = sin(lat1)
        val cosLat1 = cos(lat1)
        val sinAngular = sin(angularDistance)
        val cosAngular = cos(angularDistance)
        // The clamp stops rounding from pushing asin's argument just past ±1, which would yield
        // NaN.
        val lat2 = asin(((sinLat1 * cosAngular) + (cosLat1 * sinAngular * cos(bearing))).coerceIn(-1.0, 1.0))
        // This sum can leave ±π; normalizeLongitude below wraps it back.
        val lon2 = lon1 + atan2(
            sin(bearing) * sinAngular * cosLat1,
            cosAngular - (sinLat1 * sin(lat2))
        )
        return Coordinate(
            latitude = toDegrees(lat2).coerceIn(-90.0, 90.0),
            longitude = normalizeLongitude(toDegrees(lon2)),
        )
    }

    /**
     * The whole token must match. For example, "12.5°S" and "-12.5" both give -12.5, and a minus
     * sign with S or W still gives a negative value, so "-12.5S" is -12.5 too. A letter from the
     * other axis, such as E for latitude, gives null, and so does a magnitude above 90 (latitude)
     * or 180 (longitude).
     */
    fun parseHemisphereValue(token: String, isLatitude: Boolean): Double? {
        val match = coordinatePattern.matchEntire(token) ?: return null
        val value = match.groupValues[1].toDoubleOrNull()?.takeIf { it.isFinite() } ?: return null
        val hemisphere = match.groupValues[2].uppercase(Locale.ROOT)
        val allowed = if (isLatitude) setOf('N', 'S') else setOf('E', 'W')
        // With no letter, singleOrNull yields null rather than false, so bare numbers pass.
        if (hemisphere.singleOrNull()?.let(allowed::contains) == false) return null
        val magnitude = value.absoluteValue
        val signedValue = if (value < 0.0 || hemisphere.singleOrNull() in setOf('S', 'W')) -magnitude else magnitude
        return signedValue.takeIf { abs(it) <= if (isLatitude) 90.0 else 180.0 }
    }

    @Suppress("ReturnCount")
    fun parse(raw: String?): Coordinate? {
        if (raw == null) return null
        val parts = raw.trim().split(separatorRegex).map { it.trim() }
        if (parts.size != 2) return null
        val lat = parseHemisphereValue(parts[0], isLatitude = true) ?: return null
        val lng = parseHemisphereValue(parts[1], isLatitude = false) ?: return null
        return Coordinate(lat, lng)
    }

    fun firstValid(first: Coordinate?, second: Coordinate?, third: Coordinate?): Coordinate? {
        // Nulls and invalid values are skipped; argument order sets priority.
        return sequenceOf(first, second, third).filterNotNull().firstOrNull { isValidCoordinate(it) }
    }

    fun randomInRange(min: Double, max: Double, random: Random): Double {
        // Equal bounds return min exactly; otherwise the result lies in [min, max), because
        // nextDouble stays below 1.
        return if (min == max) min else min + random.nextDouble() * (max - min)
    }

    fun requireValidLatLng(latitude: Double, longitude: Double) {
        require(latitude.isFinite() && latitude in -90.0..90.0) {
            "Latitude must be between -90 and 90 degrees"
        }
        require(longitude.isFinite() && longitude in -180.0..180.0) {
            "Longitude must be between -180 and 180 degrees"
        }
    }

    fun requireValidRadii(minRadius: Double, maxRadius: Double) {
        // Radii must be finite, with minRadius at least 0 and maxRadius at most 10,000 m.
        require(minRadius.isFinite() && maxRadius.isFinite() && minRadius >= 0.0 && maxRadius <= 10_000.0) { "" }
        require(minRadius <= maxRadius) { "最小半径不能大于最大半径" }
    }

    fun toDegrees(value: Double): Double {
        return value * 180.0 / Math.PI
    }

    fun toRadians(value: Double): Double {
        return value * Math.PI / 180.0
    }
}
