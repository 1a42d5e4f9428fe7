/*
 * Predicate that matches only CustomWatermarkView instances; null and other types give false.
 */
package com.braviro.photo.watermark_camera.fragment

import app.watermark.item.CustomWatermarkView

private object IsCustomWatermarkFilter : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean = value is CustomWatermarkView
}
