/*
 * Maps a StitchLayoutUsage to the layout controls that are shown: columns and header always
 * appear, while target count and the save-individual-photos switch appear only for Capture.
 */
package com.braviro.photo.watermark_camera.utils.stitch

object ControlsResolver {

    data class Controls(
        val showColumns: Boolean,
        val showHeader: Boolean,
        val showTargetCount: Boolean,
        val showSaveIndividualPhotos: Boolean,
    )

    fun resolve(usage: StitchLayoutUsage): Controls {
        return Controls(
            showColumns = true,
            showHeader = true,
            showTargetCount = usage == StitchLayoutUsage.Capture,
            showSaveIndividualPhotos = usage == StitchLayoutUsage.Capture,
        )
    }
}
