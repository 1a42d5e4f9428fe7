package com.braviro.photo.watermark_camera.model

import com.baidu.mapapi.search.core.PoiInfo

/**
 * A search hit with its distance in metres from the search centre; Int.MAX_VALUE when unknown.
 */
data class SearchPoiInfo(
    val distance: Int,
    val poiInfo: PoiInfo,
)
