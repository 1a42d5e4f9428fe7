/*
 * Pairs an integer type code with its text, and equality compares both fields.
 */
package com.braviro.photo.watermark_camera.model

data class Content(
    val type: Int,
    val text: String
)
