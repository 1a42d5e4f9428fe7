package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 拍照页根布局（fragment_camera 的根视图）。
 */
class CameraWatermarkGestureLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
