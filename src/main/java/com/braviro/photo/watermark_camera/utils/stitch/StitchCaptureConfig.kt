/*
 * Holds the settings for a stitch capture run: columns, how many photos to take, the header,
 * whether each photo is also saved, and featured-first. The constructor throws for columns outside
 * 1..4 or targetCount outside 1..30, while create clamps its inputs so those checks pass.
 */
package com.braviro.photo.watermark_camera.utils.stitch

data class StitchCaptureConfig(
    val columns: Int = 2,
    val targetCount: Int = 8,
    val headerEnabled: Boolean = false,
    val headerText: String = "",
    val saveIndividualPhotos: Boolean = false,
    val featuredFirst: Boolean = false,
) {
    init {
        require(columns in 1..4) { "columns must be between 1 and 4" }
        require(targetCount in 1..30) { "targetCount must be between 1 and 30" }
    }

    companion object {
        val DEFAULT = StitchCaptureConfig()

        fun create(
            columns: Int,
            targetCount: Int,
            headerEnabled: Boolean,
            headerText: String,
            saveIndividualPhotos: Boolean,
            featuredFirst: Boolean,
        ): StitchCaptureConfig {
            return StitchCaptureConfig(
                columns = columns.coerceIn(1, 4),
                targetCount = targetCount.coerceIn(1, 12),
                headerEnabled = headerEnabled,
                headerText = headerText,
                saveIndividualPhotos = saveIndividualPhotos,
                // Featured-first layout is only available with four columns
                featuredFirst = featuredFirst && columns == 4,
            )
        }
    }
}
