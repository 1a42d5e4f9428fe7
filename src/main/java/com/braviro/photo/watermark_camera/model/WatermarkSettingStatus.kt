/*
 * A two-valued switch state, Open or Closed, with nothing in between.
 */
package com.braviro.photo.watermark_camera.model

/** 水印设置面板的开关状态 */
enum class WatermarkSettingStatus {
    Open,
    Closed
}
