/*
 * Predicate object that accepts a value only when it is a WatermarkItemView.
 */
package com.braviro.photo.watermark_camera.fragment

import kotlin.jvm.internal.Lambda
import watermark.WatermarkItemView

object InitListenersLambda14ItemFilter : (Any?) -> Boolean, Lambda<Boolean>(1) {
    override fun invoke(p1: Any?): Boolean = p1 is WatermarkItemView
}
