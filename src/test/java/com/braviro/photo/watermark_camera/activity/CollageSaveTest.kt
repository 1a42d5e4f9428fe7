/*
 * Tests collage saving under Robolectric. collage() writes three solid 120×90 JPEGs, loads them
 * into CollageReportViewModel, applies a two-column layout and waits until the state reports it is
 * ready to save. One test compares the saved image's size with a size planned separately by
 * StitchPlanner; the other cancels a save at once and checks that its draft folder is removed.
 */
package com.braviro.photo.watermark_camera.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import com.braviro.photo.watermark_camera.utils.stitch.CollageLayoutOptions
import com.braviro.photo.watermark_camera.utils.stitch.StitchPlanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The collage report with three photos made here, in two columns. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CollageSaveTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Steps the main looper in 100 ms turns for up to 20 s; on timeout it just returns, so the
     * caller's check fails.
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun collage(): CollageReportViewModel {
        val paths = listOf(Color.RED, Color.GREEN, Color.BLUE).mapIndexed { i, color ->
            File(app.filesDir, "p$i.jpg").apply {
                val bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
                outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }.absolutePath
        }
        val vm = CollageReportViewModel(app)
        vm.loadPhotos(paths)
        vm.applyLayout(CollageLayoutOptions(columns = 2))
        until { vm.uiState.value!!.isSaveReady }
        // check throws with the whole UI state as its message if the wait timed out, so every test
        // starts from a ready collage.
        check(vm.uiState.value!!.isSaveReady) { vm.uiState.value.toString() }
        return vm
    }

    @Test
    fun threePhotosInTwoColumnsSaveAsOneImageOfThePlannedSize() {
        val vm = collage()
        val policy = vm.uiState.value!!.layoutPolicy!!
        // Re-plans the rows from the view model's own cell width and row heights for three photos,
        // giving the output size the saved file must have.
        val planned = StitchPlanner.planRows(policy.cellWidthPx, policy.rows.map { it.cell.height }, 3, CollageLayoutOptions(columns = 2), 8, null).output
        vm.save(app)
        until { vm.uiState.value!!.saveStatus == CollageReportViewModel.SaveStatus.Saved }
        val state = vm.uiState.value!!
        assertEquals(state.errorMessage, CollageReportViewModel.SaveStatus.Saved, state.saveStatus)
        val saved = app.contentResolver.openInputStream(Uri.parse(state.savedUri))!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(planned.width to planned.height, saved.width to saved.height)
    }

    @Test
    fun cancellingASaveRemovesItsDraftAndLeavesNoFile() {
        val vm = collage()
        vm.save(app)
        // Cancelling straight after save, before the looper runs, stops the save while it is still
        // in progress.
        vm.cancelSave()
        until { vm.uiState.value!!.saveStatus == CollageReportViewModel.SaveStatus.Idle }
        val state = vm.uiState.value!!
        assertEquals(CollageReportViewModel.SaveStatus.Idle, state.saveStatus)
        assertNull(state.savedUri)
        // The draft folder for this draftId under noBackupFilesDir must be gone after the cancel.
        assertFalse(File(app.noBackupFilesDir, "collage_drafts/${vm.draftId}").exists())
    }
}
