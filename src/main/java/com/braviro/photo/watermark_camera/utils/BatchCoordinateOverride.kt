package com.braviro.photo.watermark_camera.utils

/** A coordinate set on a batch item by a batch edit, replacing the photo's own. */
data class BatchCoordinateOverride(val latitude: Double, val longitude: Double)
