/*
 * Serializable user-defined watermark entry with a title, content, a visibility flag, and an
 * optional placement and preceding-option id.
 */
package com.braviro.photo.watermark_camera.model.watermark

import java.io.Serializable

data class CustomWatermarkItem(
    var id: String = "",
    var title: String = "",
    var content: String = "",
    var isShow: Boolean = true,
    var placement: String? = null,
    var beforeOptionId: String? = null,
) : Serializable
