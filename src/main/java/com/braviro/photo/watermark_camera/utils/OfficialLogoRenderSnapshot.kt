/*
 * Holds the values for rendering an official logo; decodedAuthenticityCode is recomputed through
 * ActivationCodes.formatCode on every read and is null when authenticityCode is null.
 */
package com.braviro.photo.watermark_camera.utils

data class OfficialLogoRenderSnapshot(
    val styleIndex: Int,
    val customTitle: String,
    val customSubtitle: String,
    val authenticityCode: String?,
    val customFooter: String = "",
) {

    val decodedAuthenticityCode get() = authenticityCode?.let { ActivationCodes.formatCode(it) }
}
