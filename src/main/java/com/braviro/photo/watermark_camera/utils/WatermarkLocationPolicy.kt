/*
 * A watermark type is restricted only when restriction is enabled and the type is Location,
 * LatitudeLongitude, Altitude or Weather.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.watermark.WatermarkType

internal object WatermarkLocationPolicy {
    private val locationTypes = setOf(
        WatermarkType.Location,
        WatermarkType.LatitudeLongitude,
        WatermarkType.Altitude,
        WatermarkType.Weather,
    )

    fun isLocationRestricted(type: WatermarkType, restrictionEnabled: Boolean): Boolean {
        return restrictionEnabled && type in locationTypes
    }
}
