/*
 * Holds one device's ad-free record: a key, a permanent flag, an expiry in milliseconds and a
 * status.
 */
package com.braviro.photo.watermark_camera.model

class SupportAdFreeDevice {
    var deviceKey: String = ""

    /**
     * true：永久免广告
     */
    var permanent: Boolean = false

    /**
     * 过期时间，单位：毫秒
     */
    var expireAtMillis: Long = 0

    /**
     * 设备状态
     */
    var status: Int = 1
}
