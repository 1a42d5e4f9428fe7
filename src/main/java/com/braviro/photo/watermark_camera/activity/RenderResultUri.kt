package com.braviro.photo.watermark_camera.activity

import android.content.Context
import android.net.Uri
import com.braviro.photo.watermark_camera.utils.GlideWatermarkUtils
import com.braviro.photo.watermark_camera.utils.stitch.CollageEditorPolicy
import com.braviro.photo.watermark_camera.utils.stitch.CollageExporter
import com.braviro.photo.watermark_camera.utils.stitch.StitchShot
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import java.io.File
import java.io.IOException
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref

private suspend fun CollageReportViewModel.renderResultUri(applicationContext: Context, current: CollageReportViewModel.CollageState, outputFile: File, rowLayout: CollageEditorPolicy.LayoutPolicy, attempt: Long, publishedUri: Ref.ObjectRef<Uri?>): Uri {
    val context = coroutineContext
    // The name depends only on draftId, so a retry reuses an image already in the gallery. For
    // example, "a-b-c" gives "IMG_COLLAGE_abc".
    val name = "IMG_COLLAGE_" + draftId.replace("-", "").take(16); GlideWatermarkUtils.findExistingGalleryImage(applicationContext, name)?.let { return it }
    val request = CollageExporter.CollageRequest(current.cells.mapIndexed { index, cell -> StitchShot("collage_$index", cell.imagePath, System.currentTimeMillis(), cell.width, cell.height) }, current.layoutOptions, outputFile, rowLayout.cellWidthPx, rowLayout.rows.first().cell.height, rowLayout.rows.map { it.cell.height })
    // The export stops once this attempt is superseded or the coroutine is cancelled.
    val result = exporter.export(request, { attempt != saveAttempt || !context.isActive }, { done, total -> publishProgress(attempt, done, total) }); context.ensureActive()
    // Recording the URI lets the caller remove the gallery entry if this attempt is later
    // cancelled.
    return GlideWatermarkUtils.copyFileToGallery(applicationContext, result.outputFile, name)?.also { publishedUri.element = it } ?: throw IOException("拼图保存到相册失败")
}
