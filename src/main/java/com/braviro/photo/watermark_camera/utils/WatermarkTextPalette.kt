/*
 * Maps each WatermarkTextRole to an optional color int, where null means no color is set for that
 * role.
 */
package com.braviro.photo.watermark_camera.utils

/** 水印文本行的配色组合，按文本角色分别取色 */
data class WatermarkTextPalette(
    val emphasis: Int?,
    val primary: Int?,
    val secondary: Int?,
) {
    /** 按文本角色取色，未指定时为 null */
    fun getColorForRole(role: WatermarkTextRole): Int? = when (role) {
        WatermarkTextRole.EMPHASIS -> emphasis
        WatermarkTextRole.PRIMARY -> primary
        WatermarkTextRole.SECONDARY -> secondary
    }
}
