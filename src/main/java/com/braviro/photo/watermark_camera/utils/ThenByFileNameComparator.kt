package com.braviro.photo.watermark_camera.utils

import java.io.File

/**
 * Breaks ties from the wrapped comparator by ascending file name, so files it treats as equal
 * still get a fixed order.
 */
class ThenByFileNameComparator(private val comparator: Comparator<File>) : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        val result = comparator.compare(o1, o2)
        if (result != 0) return result

        // 结果相同时按文件名升序排列
        return compareValues(o1.name, o2.name)
    }
}
