/*
 * Declares a file-private String helper wrapping Kotlin's blank check.
 */
package com.braviro.photo.watermark_camera.activity

/**
 * Returns true only if some character is not whitespace.
 */
private fun String.isNotBlank2(): Boolean = isNotBlank()
