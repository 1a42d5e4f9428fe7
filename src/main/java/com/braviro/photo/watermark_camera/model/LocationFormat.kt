/*
 * A named, selectable location format option; formatIndex defaults to -1 when not given.
 */
package com.braviro.photo.watermark_camera.model

class LocationFormat(
    var isSelect: Boolean,
    var name: String,
    val formatIndex: Int = -1,
)
