/*
 * Mutable, serializable settings for where a brand mark is placed and how large it is, with
 * defaults.
 */
package com.braviro.photo.watermark_camera.utils

import java.io.Serializable

data class BrandPlacement(
    var mode: String = "follow",

    var anchor: String = "topRight",

    // 归一化中心坐标
    var centerX: Float = 0.85f,
    var centerY: Float = 0.15f,

    var relativeSize: Float = 0.28f
) : Serializable
