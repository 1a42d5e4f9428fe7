/*
 * Style values: optional content plus font size, a color string, opacity and rotation.
 */
package com.braviro.photo.watermark_camera.model

data class Styles(
    val content: Content?,
    val fontSize: Int,
    val color: String,
    val opacity: Int,
    val rotate: Int
)
