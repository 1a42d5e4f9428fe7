package com.braviro.photo.watermark_camera.activity

import android.content.Context
import android.net.Uri
import kotlin.jvm.internal.Ref

private suspend fun CollageReportViewModel.deletePublishedUri(publishedUri: Ref.ObjectRef<Uri?>, applicationContext: Context) {
    // Only a gallery entry this attempt published is removed, and delete errors are ignored.
    publishedUri.element?.let { runCatching { applicationContext.contentResolver.delete(it, null, null) } }
}
