package com.braviro.photo.watermark_camera.utils

import android.net.Uri

object GalleryObserverHelper {
    /** The newest image in the gallery; timestamp in seconds, as MediaStore keeps it. */
    data class LatestImage(val uri: Uri, val displayName: String, val size: Long, val timestamp: Long)
}
