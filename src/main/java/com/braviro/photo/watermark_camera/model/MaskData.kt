/*
 * Mask settings that are off by default, with module names and optional styles.
 */
package com.braviro.photo.watermark_camera.model

data class MaskData(
    val open: Boolean = false,
    val modules: Array<String>,
    val styles: Styles?
)
