package com.braviro.photo.watermark_camera.model

/**
 * Remote ad settings; callers assign each field after construction. -1 marks an unset count.
 */
class AdConfig {
    // 免广告时长
    var a: Int = -1
    // 启动广告门槛
    var b: Int = -1
    // 广告间隔
    var c: Int = -1
    // 广告次数
    var d: Int = -1
    var showRewardAd: Boolean = false
    var showServiceAd: Boolean = false
}
