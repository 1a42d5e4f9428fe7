package com.braviro.photo.watermark_camera.utils

import com.baidu.mapapi.search.core.PoiInfo
import java.util.Collections
import java.util.WeakHashMap

/** Also reached as PoiCache. */
typealias PoiCache = PoiDistanceSorter

object PoiDistanceSorter {
    /** 公共访问点。 */
    val instance: PoiDistanceSorter get() = this


    /**
     * 对附近地点列表按距离从近到远排序。
     * 无距离（distance < 0）视为最远、沉底并按原序保留。
     */
    fun sortByDistance(rows: List<PoiInfo>): List<PoiInfo> =
        rows.sortedWith(DistanceComparator())

    /** 该 POI 已被标记为距离估算时为 true。 */
    fun isEstimated(poi: PoiInfo): Boolean = estimated[poi] == true

    /** 为该 POI 打上"距离为估算"标记（不影响排序）。 */
    fun markEstimated(poi: PoiInfo) {
        estimated[poi] = true
    }

    /**
     * 估算标记表（弱引用键，synchronized 包装）。
     */
    private val estimated: MutableMap<PoiInfo, Boolean> =
        Collections.synchronizedMap(WeakHashMap())
}
