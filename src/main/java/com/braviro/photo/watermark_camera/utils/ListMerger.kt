package com.braviro.photo.watermark_camera.utils

/** 按路径列表的顺序重建条目清单 */
object ListMerger {
    /**
     * @param finalPaths 最终的路径序列，决定结果顺序
     * @param latestItems 最新条目 - 同路径时优先取用
     * @param newlyBuiltItems 新建条目 - 最新条目中没有该路径时取用
     * @param pathOf 取得条目对应的路径
     */
    fun <T> mergeByPath(
        finalPaths: List<String>,
        latestItems: List<T>,
        newlyBuiltItems: List<T>,
        pathOf: (T) -> String
    ): List<T> {
        // 同路径出现多次时，保留最后一个
        val latestMap = latestItems.associateBy(pathOf)
        // latestItems win for a path. Within newlyBuiltItems the last duplicate is kept. A path
        // repeated in finalPaths yields the same item twice.
        val olderMap = newlyBuiltItems.associateBy(pathOf)
        // 两边都找不到的路径直接略过
        return finalPaths.mapNotNull { path ->
            latestMap[path] ?: olderMap[path]
        }
    }
}
