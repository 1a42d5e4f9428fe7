/*
 * A city and location pair with a close flag and chosen coordinates, shown as one address.
 */
package com.braviro.photo.watermark_camera.model

import com.baidu.mapapi.model.LatLng

class SelectLocationInfo(
    var city: String, var location: String
) {
    // 是否关闭
    var close: Boolean = false
    // 选中的经纬度
    var navigationPoint: LatLng? = null

    /** 为 true 时 [location] 已是完整展示地址，用于显示时不再与 [city] 拼接。 */
    var locationIsFullAddress: Boolean = false

    fun displayAddress(): String = when {
        locationIsFullAddress -> location
        // An empty part skips the dot separator, so only the other part shows.
        city.isEmpty() || location.isEmpty() -> city + location
        else -> "$city·$location"
    }
}
