/*
 * Describes one logo entry: catalog position, optional image resource, mutable recommended and
 * selected flags, and editable custom text.
 */
package com.braviro.photo.watermark_camera.model

data class WatermarkLogo(
    val catalogIndex: Int,
    val imageResId: Int?,
    var isRecommended: Boolean,
    var isSelected: Boolean = false,
    val isCustom: Boolean = false,
    var customTitle: String = "",
    var customSubtitle: String = "",
    var customFooter: String = ""
)
