/*
 * Holds mutable settings: a developer-display flag, a key string, and a top image and link.
 */
package com.braviro.photo.watermark_camera.model

class BaiduKey {
    // 是否显示开发者
    var showSDevelopers: Boolean = false
    var baiduKey: String = ""
    // 顶部图片
    var topPicture: String = ""
    // 顶部跳转
    var topUrl: String = ""
}
