/*
 * Predicate object that accepts a value only when it is a CustomWatermarkView instance.
 */
package com.braviro.photo.watermark_camera.fragment

import app.watermark.item.CustomWatermarkView
import kotlin.jvm.internal.Lambda

object RenderCustomWatermarkListCustomFilter : (Any?) -> Boolean, Lambda<Boolean>(1) {
    override fun invoke(p1: Any?): Boolean = p1 is CustomWatermarkView
}
