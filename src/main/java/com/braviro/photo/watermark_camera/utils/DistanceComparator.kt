/*
 * Orders PoiInfo by ascending distance; since negatives become Int.MAX_VALUE, a real distance of
 * Int.MAX_VALUE ties with a missing one.
 */
package com.braviro.photo.watermark_camera.utils

import com.baidu.mapapi.search.core.PoiInfo
import java.util.Comparator

class DistanceComparator : Comparator<PoiInfo> {
    override fun compare(o1: PoiInfo, o2: PoiInfo): Int =
        // 无距离视为最远，沉底（保持相对顺序，Kotlin sortedWith 为稳定排序）。
        compareValues(
            if (o1.distance < 0) Int.MAX_VALUE else o1.distance,
            if (o2.distance < 0) Int.MAX_VALUE else o2.distance,
        )
}
