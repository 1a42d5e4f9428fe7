/*
 * Wraps PhotoLocationUploads as a plain function that maps each file to receiver.upload's outcome.
 */
package com.braviro.photo.watermark_camera.utils

import java.io.File

class DrainPendingUpload(private val receiver: PhotoLocationUploads) :
    (File) -> PhotoLocationUploads.Outcome {
    override fun invoke(file: File): PhotoLocationUploads.Outcome = receiver.upload(file)
}
