/*
 * Function value that strips leading and trailing whitespace from a string.
 */
package com.braviro.photo.watermark_camera.activity

private object TrimPathFunction : (String) -> String {
    override fun invoke(value: String): String = value.trim()
}
