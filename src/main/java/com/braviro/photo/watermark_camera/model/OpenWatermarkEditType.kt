/*
 * A two-valued marker whose only states are Default and Opened.
 */
package com.braviro.photo.watermark_camera.model

/** 水印是否已打开过编辑 */
enum class OpenWatermarkEditType {
    Default,
    Opened
}
