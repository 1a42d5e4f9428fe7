/*
 * Returns the SHA-256 of "packageName:signingSha1Hex" as 64 lowercase hex characters, or null for
 * null or blank signing hex.
 */
package com.braviro.photo.watermark_camera.utils

import java.security.MessageDigest

fun computeSignatureDigest(packageName: String, signingSha1Hex: String?): String? {
    if (signingSha1Hex.isNullOrBlank()) return null
    return MessageDigest.getInstance("SHA-256")
        .digest("$packageName:$signingSha1Hex".toByteArray())
        .joinToString("") { it.toHexByte() }
}

fun Byte.toHexByte(): CharSequence = "%02x".format(this)
