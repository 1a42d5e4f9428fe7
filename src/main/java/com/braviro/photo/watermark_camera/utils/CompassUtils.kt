/*
 * Turns a 9-element rotation matrix into a whole-degree azimuth from 0 to 359, then formats it as
 * one of eight compass labels followed by the degree value.
 */
package com.braviro.photo.watermark_camera.utils

import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.roundToInt

/**
 * 将旋转矩阵换算为地理方位角，并格式化为方向文案。
 */
internal object CompassUtils {

    private val directions = listOf(
        "北", "东北", "东", "东南",
        "南", "西南", "西", "西北",
    )

    /**
     * Returns null when the matrix does not have exactly 9 entries or holds any NaN or infinite
     * value.
     */
    fun computeAzimuth(rotationMatrix: FloatArray, screenRotationApplied: Boolean): Int? {
        if (
            rotationMatrix.size != 9 ||
            rotationMatrix.any { it.isNaN() || it.isInfinite() }
        ) {
            return null
        }
        // Negating both components shifts the atan2 result by 180 degrees.
        val mapper = if (screenRotationApplied) 1.0 else -1.0
        // 使用旋转矩阵第三列的前两个分量（下标 2 和 5）计算方位角。
        val north = rotationMatrix[2] * mapper
        val east = rotationMatrix[5] * mapper
        if (hypot(north, east) < 0.1) return null
        // Adding 360 before taking the remainder keeps the result non-negative. For example, north
        // 1 and east 0 give atan2 90, then 450, then 90.
        return (Math.toDegrees(atan2(north, east)) + 360.0).roundToInt() % 360
    }

    fun formatAzimuth(azimuth: Int?): String {
        if (azimuth == null) return "暂不可用"
        val normalized = ((azimuth % 360) + 360) % 360
        // Adding 22 centres each 45-degree sector on its label. For example, 338 gives 360/45 = 8,
        // which wraps to index 0, and 23 gives index 1.
        val index = ((normalized + 22) / 45) % directions.size
        return "${directions[index]} ${normalized}°"
    }
}
