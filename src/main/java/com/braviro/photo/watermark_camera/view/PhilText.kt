/*
 * Text view that turns on the OpenType "tnum" feature, so every digit takes the same width.
 */
package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 数字时钟水印的数字：等宽数字，叠放的几层（底层 88:88 与当前时间）逐位对齐。
 */
class PhilText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        fontFeatureSettings = "tnum"
    }
}
