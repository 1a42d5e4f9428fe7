/*
 * Maps three fixed resolution tiers to sizes the camera offers, asking ScaleSpec.pickBestSize for
 * the best match to each tier's target dimensions. The result keeps the tier order.
 */
package com.braviro.photo.watermark_camera.utils

import android.util.Size
import com.braviro.photo.watermark_camera.model.StandardSize

/** 展示用标准分辨率档位，按设备相机提供的尺寸为各档位挑选实际分辨率 */
object StandardSizes {

    // 展示用标准分辨率档位
    private val standardSizes = listOf(
        StandardSize(3120, 4160, "高清", "约3.5M"),
        StandardSize(1920, 2560, "标清", "约1.0M"),
        StandardSize(ScaleSpec.defaultDimensions.width, ScaleSpec.defaultDimensions.height, "普清", "约400K"),
    )

    /** 由外部设置的分辨率选项 */
    var sizes: List<StandardSize>? = null

    /**
     * 为每个标准分辨率档位从相机支持的尺寸中挑选实际分辨率
     * 结果按固定顺序排列：
     * 1. 高清
     * 2. 标清
     * 3. 普清
     */
    fun getStandardSizes(cameraSizes: Array<Size>?, width: Int, height: Int): List<StandardSize> =
        standardSizes.map { entry ->
            val target = ScaleSpec.Dimensions(entry.width, entry.height)
            // A null camera size array is treated as empty.
            val options = cameraSizes.orEmpty().map {
                ScaleSpec.Dimensions(it.width, it.height)
            }
            val matched = ScaleSpec.pickBestSize(target, options)
            // copy keeps the tier's label and size text, so those stay fixed even when the matched
            // dimensions differ.
            entry.copy(width = matched.width, height = matched.height)
        }
}
