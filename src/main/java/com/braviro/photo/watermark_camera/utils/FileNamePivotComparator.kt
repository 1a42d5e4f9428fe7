/*
 * Sorts files whose names come after the pivot first, and files named at or below the pivot last.
 */
package com.braviro.photo.watermark_camera.utils

import java.io.File

class FileNamePivotComparator(private val pivot: String) : Comparator<File> {

    override fun compare(o1: File, o2: File): Int {
        val isLowerO1 = o1.name <= pivot
        val isLowerO2 = o2.name <= pivot
        // False sorts before true, so names greater than the pivot come first; files within the
        // same group compare as equal.
        return compareValues(isLowerO1, isLowerO2)
    }
}
