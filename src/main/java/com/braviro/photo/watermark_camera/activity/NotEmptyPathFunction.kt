/*
 * Predicate that accepts only strings with at least one character.
 */
package com.braviro.photo.watermark_camera.activity

private object NotEmptyPathFunction : (String) -> Boolean {
    override fun invoke(value: String): Boolean = value.isNotEmpty()
}
