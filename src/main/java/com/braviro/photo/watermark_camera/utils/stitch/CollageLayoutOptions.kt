/*
 * Holds the column count, header and featured-first choices for a collage grid, and works out how
 * many rows the grid needs. The init block rejects column counts outside 1..4, and
 * displayHeaderText collapses whitespace, falling back to the default header when the text is
 * blank.
 */
package com.braviro.photo.watermark_camera.utils.stitch

data class CollageLayoutOptions(
    val columns: Int = 2,
    val headerEnabled: Boolean = false,
    val headerText: String = "工作汇报",
    val featuredFirst: Boolean = false
) {
    init {
        require(columns in 1..4) { "Columns must be between 1 and 4" }
    }

    val displayHeaderText: String
        get() = headerText.replace(Regex("\\s+"), " ").trim().ifBlank { "工作汇报" }

    fun isFeaturedFirstFor(count: Int): Boolean = featuredFirst && columns == 4 && count > 0

    companion object {
        /**
         * With four columns and featured first, 6 items give 1 + ceil(5/4) = 3 rows; without
         * featured first they give ceil(6/4) = 2 rows.
         */
        fun rowCount(count: Int, columns: Int, featuredFirst: Boolean): Int {
            if (count == 0) return 0
            if (!featuredFirst || columns != 4) return (count + columns - 1) / columns
            // The featured item takes a full row of its own
            val remaining = count - 1
            return 1 + (remaining + columns - 1) / columns
        }
    }
}
