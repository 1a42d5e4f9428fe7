/*
 * Holds one watermark list entry: a display name, an image id, a template key and a mutable
 * selection flag.
 */
package com.braviro.photo.watermark_camera.model

class WatermarkListItemInfo(name: String, imgId: Int, watermarkKey: String) {
    var name: String
    var imgId: Int = 0

    var watermarkKey: String
    var isSelected: Boolean = false

    init {
        this.name = name
        this.imgId = imgId
        this.watermarkKey = watermarkKey
    }
}
