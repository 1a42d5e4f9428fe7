/*
 * Keeps the collage editor's state in one LiveData snapshot, and every action replaces it with a
 * copy. A change of paths normalizes the list and marks loading. Each photo's bounds and EXIF
 * orientation are then read on the IO dispatcher before cells and failures are published. Saving
 * runs one job at a time: it renders through CollageExporter into a draft file under
 * noBackupFilesDir and copies that file to the gallery. On cancellation it removes the gallery
 * entry, and the draft files are deleted however the job ends.
 */
package com.braviro.photo.watermark_camera.activity

import android.app.Application
import android.content.Context
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.braviro.photo.watermark_camera.utils.GlideWatermarkUtils
import com.braviro.photo.watermark_camera.utils.stitch.CollageEditorPolicy
import com.braviro.photo.watermark_camera.utils.stitch.CollageExporter
import com.braviro.photo.watermark_camera.utils.stitch.CollageLayoutOptions
import com.braviro.photo.watermark_camera.utils.stitch.StitchShot
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 拼图汇报的编辑状态：照片（读取后的格子）、版式、保存进度与结果。
 * Each path list gets a generation and each save an attempt number; results of an older one are
 * dropped. The saved image's name depends only on draftId, so a retried save reuses it.
 */
class CollageReportViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Saving becomes Cancelling through cancelSave, and cancelled or failed saves return to Idle.
     * Nothing in this class leaves Saved, and every edit requires Idle.
     */
    enum class SaveStatus { Idle, Saving, Cancelling, Saved }

    /**
     * sourcePaths is what the user picked, cells holds the photos that loaded, and failedPaths
     * holds those that did not. A failed path stays in sourcePaths so it can be removed.
     */
    data class CollageState(
        val sourcePaths: List<String> = emptyList(),
        val cells: List<CollageEditorPolicy.CollageCell> = emptyList(),
        val failedPaths: Set<String> = emptySet(),
        val loading: Boolean = false,
        val layoutOptions: CollageLayoutOptions = CollageLayoutOptions(),
        val status: SaveStatus = SaveStatus.Idle,
        val completed: Int = 0,
        val total: Int = 0,
        val message: String? = null,
        val savedUri: String? = null,
    ) {
        /** The photos that loaded, in the order chosen. */
        val photoPaths: List<String> get() = cells.map { it.imagePath }
        val failedSources: Set<String> get() = failedPaths
        /**
         * This is recomputed on every read. It is null when no photo loaded, which makes save()
         * return early.
         */
        val layoutPolicy: CollageEditorPolicy.LayoutPolicy?
            get() = if (cells.isEmpty()) null else CollageEditorPolicy.choose(cells, layoutOptions)
        val showSourceProgress: Boolean get() = loading
        /**
         * With 3 sources of which 1 is unreadable, this stays false until that path is removed.
         */
        val isSaveReady: Boolean
            get() = status == SaveStatus.Idle && !loading && cells.isNotEmpty() && failedPaths.isEmpty()
        val saveStatus: SaveStatus get() = status
        val savingProgress: Int get() = completed
        val savingTotal: Int get() = total
        val errorMessage: String? get() = message
    }

    /**
     * The state is written with value, not postValue, so every write comes from main-thread code:
     * the public methods and the viewModelScope coroutines after their IO blocks return.
     */
    internal val state = MutableLiveData(CollageState())
    val uiState: LiveData<CollageState> get() = state

    /** Matches the layout sheet's result to this editor. */
    val sessionId: String = UUID.randomUUID().toString()
    internal val draftId: String = UUID.randomUUID().toString()
    internal val applicationContext: Context get() = getApplication()
    internal val exporter = CollageExporter(application.contentResolver)
    /**
     * Incremented by replacePaths, and replacePathsJob publishes only while its number is still
     * equal.
     */
    internal var pathsGeneration = 0L
    /**
     * Incremented per save and compared by publishProgressJob, saveCollage and the exporter's stop
     * check.
     */
    internal var saveAttempt = 0L
    /**
     * Non-null from launch until the save coroutine's finally block. The cancel branch returns the
     * state to Idle before that cleanup ends, so save() checks this too.
     */
    internal var saveJob: Job? = null

    /** The first list only: a recreated activity finds the state already loaded. */
    fun loadPhotos(paths: List<String>) {
        // An empty first list leaves sourcePaths empty, so a later call still loads.
        if (state.value?.sourcePaths.isNullOrEmpty()) replacePaths(paths)
    }

    /** The album hands back the whole selection (it opens with the shown photos picked): it becomes the sources. */
    fun addPhotos(paths: List<String>) {
        val current = state.value ?: return
        // Edits are refused unless Idle, so the cells being rendered cannot change mid-save.
        if (current.status != SaveStatus.Idle) return
        replacePaths(paths)
    }

    fun removePhoto(path: String) {
        val current = state.value ?: return
        if (current.status != SaveStatus.Idle) return
        replacePaths(current.sourcePaths - path)
    }

    fun applyLayout(options: CollageLayoutOptions) {
        val current = state.value ?: return
        if (current.status != SaveStatus.Idle) return
        state.value = current.copy(layoutOptions = options)
    }

    fun save(context: Context) {
        val current = state.value ?: return
        if (!current.isSaveReady || saveJob != null) return
        val rowLayout = current.layoutPolicy ?: return
        // The attempt number is taken before launching so that progress and the result can be
        // matched to it.
        val attempt = ++saveAttempt
        // total starts as the cell count, and exporter progress may replace it.
        val saving = current.copy(status = SaveStatus.Saving, completed = 0, total = current.cells.size, message = null)
        state.value = saving
        saveJob = saveCollage(attempt, saving, rowLayout)
    }

    /** Cancelling settles to Idle once the save job has ended; its draft and gallery entry go. */
    fun cancelSave() {
        val current = state.value ?: return
        // Cancelling the job lets saveCollage's cancellation branch delete a gallery entry that
        // was already written.
        if (current.status != SaveStatus.Saving) return
        state.value = current.copy(status = SaveStatus.Cancelling)
        saveJob?.cancel()
    }

    internal fun publishProgress(attempt: Long, completed: Int, total: Int) {
        // The callback comes from the export, which is called inside Dispatchers.IO. Launching in
        // viewModelScope applies the update on the main thread after publishProgressJob's checks.
        viewModelScope.launch { publishProgressJob(attempt, completed, total) }
    }

    /** A photo's size as shown, its EXIF rotation applied; a photo that can't be read throws. */
    internal fun loadCell(path: String): CollageEditorPolicy.CollageCell {
        val resolver = applicationContext.contentResolver
        val isContent = path.startsWith("content:")
        // A bounds-only decode reads width and height without pixels. An unreadable photo leaves
        // them non-positive, and the check below turns that into an IOException.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        if (isContent) {
            // Content uris open a new stream for each read, because decoding consumes the first
            // one.
            resolver.openInputStream(Uri.parse(path))?.use { BitmapFactory.decodeStream(it, null, options) }
        } else {
            BitmapFactory.decodeFile(path, options)
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) throw IOException("unreadable photo: $path")
        val exif = if (isContent) {
            resolver.openInputStream(Uri.parse(path))?.use { ExifInterface(it) }
        } else {
            ExifInterface(path)
        }
        // A null exif counts as not rotated. The four quarter-turn orientations swap the sides, so
        // a 4000×3000 photo marked ROTATE_90 becomes a 3000×4000 cell.
        val rotated = when (exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_270,
            ExifInterface.ORIENTATION_TRANSPOSE, ExifInterface.ORIENTATION_TRANSVERSE -> true
            else -> false
        }
        return if (rotated) {
            CollageEditorPolicy.CollageCell(path, options.outHeight, options.outWidth)
        } else {
            CollageEditorPolicy.CollageCell(path, options.outWidth, options.outHeight)
        }
    }

    private fun replacePaths(paths: List<String>) {
        val current = state.value ?: return
        // Blank and repeated paths are dropped, and the collage keeps at most 30 photos.
        val normalized = paths.filter { it.isNotBlank() }.distinct().take(MAX_PHOTOS)
        // A load that finishes after a newer call sees a different generation and is dropped.
        val generation = ++pathsGeneration
        // loading stays true until the current generation publishes, which keeps isSaveReady false
        // in the meantime.
        state.value = current.copy(sourcePaths = normalized, loading = true, message = null)
        viewModelScope.launch { replacePathsJob(generation, normalized) }
    }

    companion object {
        private const val MAX_PHOTOS = 30
    }
}

private suspend fun CollageReportViewModel.loadCells(
    normalized: List<String>,
): List<Pair<String, CollageEditorPolicy.CollageCell?>> = withContext(Dispatchers.IO) {
    // runCatching turns any read failure into null, so one bad photo does not stop the others, and
    // the list order is kept.
    normalized.map { path -> path to runCatching { loadCell(path) }.getOrNull() }
}

private suspend fun CollageReportViewModel.replacePathsJob(generation: Long, normalized: List<String>) {
    val loaded = loadCells(normalized)
    // This is checked after the IO work returns to the main thread.
    if (generation != pathsGeneration) return
    // The LinkedHashSet keeps the failed paths in source order.
    val cells = loaded.mapNotNull { it.second }; val failedPaths = loaded.filter { it.second == null }.mapTo(linkedSetOf()) { it.first }
    // The message is set only when some photo failed; otherwise it is cleared, including any
    // earlier save error.
    val current = requireNotNull(state.value); state.value = current.copy(cells = cells, failedPaths = failedPaths, loading = false, message = if (failedPaths.isNotEmpty()) "有照片无法读取" else null)
}

private suspend fun CollageReportViewModel.publishProgressJob(attempt: Long, completed: Int, total: Int) {
    // A late update for an old attempt, or one arriving after Cancelling or Saved, is ignored.
    if (attempt != saveAttempt) return
    val current = state.value ?: return
    if (current.status != CollageReportViewModel.SaveStatus.Saving) return
    state.value = current.copy(completed = completed, total = total)
}

private fun CollageReportViewModel.saveCollage(
    attempt: Long,
    current: CollageReportViewModel.CollageState,
    rowLayout: CollageEditorPolicy.LayoutPolicy,
) = viewModelScope.launch {
    // The directory is per draftId, so a retried save writes to the same result.jpg.
    val draftDir = File(applicationContext.noBackupFilesDir, "collage_drafts/$draftId")
    val outputFile = File(draftDir, "result.jpg")
    // Holds the gallery uri set inside renderResultUri, so the cancellation branch can delete it
    // even though rendering threw.
    val publishedUri = Ref.ObjectRef<Uri?>()
    try {
        val uri = withContext(Dispatchers.IO) { renderResultUri(applicationContext, current, outputFile, rowLayout, attempt, publishedUri) }
        // A superseded attempt is handled like a cancellation.
        if (attempt != saveAttempt) {
            throw CancellationException()
        }
        val latest = requireNotNull(state.value)
        // Progress shows every cell as done, and savedUri holds the gallery uri as text.
        state.value = latest.copy(status = CollageReportViewModel.SaveStatus.Saved, completed = current.cells.size, total = current.cells.size, savedUri = uri.toString())
    } catch (_: CancellationException) {
        // NonCancellable lets this cleanup run inside an already cancelled coroutine; IO goes inside it, since
        // leaving IO for the cancelled job's dispatcher would throw again and skip what follows.
        withContext(NonCancellable) { withContext(Dispatchers.IO) { deletePublishedUri(publishedUri, applicationContext) } }
        // Only the current attempt resets the state, so an outdated job leaves a newer save alone.
        if (attempt == saveAttempt) {
            val latest = requireNotNull(state.value)
            state.value = latest.copy(status = CollageReportViewModel.SaveStatus.Idle, completed = 0)
        }
    } catch (error: Throwable) {
        // Any other failure returns to Idle with the error's message, or a fallback text when it
        // has none.
        if (attempt == saveAttempt) {
            val latest = requireNotNull(state.value)
            state.value = latest.copy(status = CollageReportViewModel.SaveStatus.Idle, completed = 0, message = error.message ?: "拼图保存失败")
        }
    } finally {
        // Draft files are removed on every outcome, in NonCancellable for the same reason as the
        // cleanup above.
        withContext(NonCancellable) { withContext(Dispatchers.IO) { deleteDraftFiles(outputFile, draftDir) } }
        // Whichever branch ran, a state still in Cancelling settles to Idle here with progress
        // cleared.
        state.value?.takeIf { it.status == CollageReportViewModel.SaveStatus.Cancelling }?.let {
            state.value = it.copy(status = CollageReportViewModel.SaveStatus.Idle, completed = 0, total = 0)
        }
        // This is cleared last, after the draft files are gone, so save() can start again only
        // then.
        saveJob = null
    }
}

private suspend fun CollageReportViewModel.renderResultUri(applicationContext: Context, current: CollageReportViewModel.CollageState, outputFile: File, rowLayout: CollageEditorPolicy.LayoutPolicy, attempt: Long, publishedUri: Ref.ObjectRef<Uri?>): Uri {
    val context = coroutineContext
    // The name is IMG_COLLAGE_ plus the first 16 of draftId's 32 hex digits. A gallery image
    // already saved under that name is returned without exporting again.
    val name = "IMG_COLLAGE_" + draftId.replace("-", "").take(16); GlideWatermarkUtils.findExistingGalleryImage(applicationContext, name)?.let { return it }
    // Cells become StitchShots with ids collage_0, collage_1 and so on. The row heights come from
    // the layout policy, and the first row's height is also passed on its own.
    val request = CollageExporter.CollageRequest(current.cells.mapIndexed { index, cell -> StitchShot("collage_$index", cell.imagePath, System.currentTimeMillis(), cell.width, cell.height) }, current.layoutOptions, outputFile, rowLayout.cellWidthPx, rowLayout.rows.first().cell.height, rowLayout.rows.map { it.cell.height })
    // The export stops once this attempt is superseded or the coroutine is cancelled.
    val result = exporter.export(request, { attempt != saveAttempt || !context.isActive }, { done, total -> publishProgress(attempt, done, total) }); context.ensureActive()
    // The uri is stored before returning, so a cancellation arriving as withContext resumes still
    // deletes the entry.
    return GlideWatermarkUtils.copyFileToGallery(applicationContext, result.outputFile, name)?.also { publishedUri.element = it } ?: throw IOException("拼图保存到相册失败")
}

private suspend fun CollageReportViewModel.deleteDraftFiles(outputFile: File, outputDirectory: File) {
    // The file goes first because deleting a directory only succeeds once it is empty, and both
    // boolean results are ignored.
    outputFile.delete(); outputDirectory.delete()
}

private suspend fun CollageReportViewModel.deletePublishedUri(publishedUri: Ref.ObjectRef<Uri?>, applicationContext: Context) {
    // runCatching keeps a failed delete from throwing out of the cleanup and skipping the state
    // reset.
    publishedUri.element?.let { runCatching { applicationContext.contentResolver.delete(it, null, null) } }
}
