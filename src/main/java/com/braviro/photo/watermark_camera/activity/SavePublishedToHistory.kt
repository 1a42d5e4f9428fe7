package com.braviro.photo.watermark_camera.activity

import com.braviro.photo.watermark_camera.model.PhotoWatermark
import com.braviro.photo.watermark_camera.utils.PhotoWatermarkArchive
import com.braviro.photo.watermark_camera.utils.PublishedPhoto
import java.io.File
import kotlin.jvm.internal.Ref

internal suspend fun AddPhotoActivity.savePublishedToHistory(
    photoWatermark: PhotoWatermark,
    publication: PublishedPhoto,
    unarchivedCopy: Ref.ObjectRef<File?>
): Boolean {
    // Once archived, the copy is no longer unarchived, so the shared ref is cleared. On failure,
    // the ref keeps the file.
    return PhotoWatermarkArchive.trySavePublished(
        context = this@savePublishedToHistory,
        watermark = photoWatermark,
        published = publication
    ).also { archived ->
        if (archived) unarchivedCopy.element = null
    }
}
