package com.braviro.photo.watermark_camera.utils

/** Picks a photo's capture time from the sources that may hold it. */
object PhotoMetadataFallbackPolicy {
    data class CaptureTime(val millis: Long)

    /**
     * The first plausible time (TimeValidator: from 2000 to five minutes ahead) of EXIF
     * DateTimeOriginal, MediaStore DATE_TAKEN, then DATE_MODIFIED; the session time otherwise.
     */
    fun pickCaptureTime(
        exifDateTimeOriginalMillis: Long?,
        mediaStoreDateTakenMillis: Long?,
        mediaStoreDateModifiedMillis: Long?,
        sessionTimeMillis: Long,
    ): CaptureTime {
        val now = System.currentTimeMillis()
        val picked = listOf(exifDateTimeOriginalMillis, mediaStoreDateTakenMillis, mediaStoreDateModifiedMillis)
            .firstNotNullOfOrNull { candidate -> candidate?.let { TimeValidator.toValidTimestamp(it, now) } }
        return CaptureTime(picked ?: sessionTimeMillis)
    }
}
