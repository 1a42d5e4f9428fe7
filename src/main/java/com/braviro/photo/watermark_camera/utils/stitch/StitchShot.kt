/*
 * Records one captured stitch image by id and path, with optional pixel size and rotation. The
 * init block rejects blank ids or paths, negative sizes and unsupported rotations.
 */
package com.braviro.photo.watermark_camera.utils.stitch

data class StitchShot(
    val id: String,
    val imagePath: String,
    val capturedAtEpochMillis: Long,
    val width: Int = 0,
    val height: Int = 0,
    val rotationDegrees: Int = -1,
) {
    init {
        require(id.isNotBlank()) { "Shot id must not be blank" }
        require(imagePath.isNotBlank()) { "Shot image path must not be blank" }
        require(width >= 0 && height >= 0) { "Shot size must not be negative" }
        // Apart from the default of −1, only the four right-angle rotations are accepted.
        require(rotationDegrees == -1 || rotationDegrees == 0 || rotationDegrees == 90 || rotationDegrees == 180 || rotationDegrees == 270) {
            "Shot rotation must be -1 or a multiple of 90 degrees"
        }
    }

    companion object
}
