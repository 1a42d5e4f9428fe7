/*
 * Identity predicate that returns the Boolean it is called on, unchanged.
 */
package com.braviro.photo.watermark_camera.activity

internal fun Boolean.invokeForValue(): Boolean {
    return this
}
