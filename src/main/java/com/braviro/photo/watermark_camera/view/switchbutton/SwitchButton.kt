package com.braviro.photo.watermark_camera.view.switchbutton

import android.content.Context
import android.util.AttributeSet

/**
 * 设置项开关：布局中的 ksw* 属性与绘制都交给 kyleduo SwitchButton。
 */
class SwitchButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : com.kyleduo.switchbutton.SwitchButton(context, attrs, defStyleAttr)
