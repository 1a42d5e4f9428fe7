/*
 * Treats any key, null included, as regular unless it is one of three special keys, and picks
 * strip text size by orientation.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig

internal object WatermarkTextRules {
    fun isRegularWatermarkKey(key: String?): Boolean =
        key != "cameraParameterStrip" &&
            key != WatermarkKeyConfig.coordinateWatermark &&
            key != WatermarkKeyConfig.engineeringNoObstruction

    fun getStripTextSize(isPortrait: Boolean): Float = if (isPortrait) 9f else 11f
}
