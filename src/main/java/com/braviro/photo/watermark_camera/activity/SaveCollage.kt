package com.braviro.photo.watermark_camera.activity

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.braviro.photo.watermark_camera.utils.stitch.CollageEditorPolicy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

private fun CollageReportViewModel.saveCollage(
    attempt: Long,
    current: CollageReportViewModel.CollageState,
    rowLayout: CollageEditorPolicy.LayoutPolicy,
) {
    viewModelScope.launch {
        val draftDir = File(applicationContext.noBackupFilesDir, "collage_drafts/$draftId")
        val outputFile = File(draftDir, "result.jpg")
        val publishedUri = Ref.ObjectRef<Uri?>()
        try {
            val uri = withContext(Dispatchers.IO) { renderResultUri(applicationContext, current, outputFile, rowLayout, attempt, publishedUri) }
            // A superseded attempt is handled like a cancellation.
            if (attempt != saveAttempt) {
                throw CancellationException()
            }
            val latest = requireNotNull(state.value)
            // On success, completed and total both equal the cell count.
            state.value = latest.copy(status = CollageReportViewModel.SaveStatus.Saved, completed = current.cells.size, total = current.cells.size, savedUri = uri.toString())
        } catch (_: CancellationException) {
            // NonCancellable lets this cleanup run inside an already cancelled coroutine.
            withContext(NonCancellable + Dispatchers.IO) { deletePublishedUri(publishedUri, applicationContext) }
            // A superseded attempt must not reset the state of the newer save.
            if (attempt == saveAttempt) {
                val latest = requireNotNull(state.value)
                state.value = latest.copy(status = CollageReportViewModel.SaveStatus.Idle, completed = 0)
            }
        } catch (error: Throwable) {
            if (attempt == saveAttempt) {
                val latest = requireNotNull(state.value)
                state.value = latest.copy(status = CollageReportViewModel.SaveStatus.Idle, completed = 0, message = error.message ?: "拼图保存失败")
            }
        } finally {
            // Draft files are removed on every outcome, including cancellation.
            withContext(NonCancellable + Dispatchers.IO) { deleteDraftFiles(outputFile, draftDir) }
            // A pending Cancelling status settles to Idle once the job has ended.
            state.value?.takeIf { it.status == CollageReportViewModel.SaveStatus.Cancelling }?.let {
                state.value = it.copy(status = CollageReportViewModel.SaveStatus.Idle, completed = 0, total = 0)
            }
            saveJob = null
        }
    }
}
