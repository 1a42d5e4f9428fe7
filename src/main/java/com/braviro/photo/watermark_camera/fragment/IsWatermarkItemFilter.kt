/*
 * Predicate true only for WatermarkItemView instances, false for null or anything else.
 */
package com.braviro.photo.watermark_camera.fragment

import watermark.WatermarkItemView

private object IsWatermarkItemFilter : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean = value is WatermarkItemView
}
