/*
 * Exercises stitch mode on the camera screen through CameraCaptureTest's fixtures and gallery
 * provider. shoot() asks beginStitchCapture for a raw file and its callback, writes a plain
 * 600x800 JPEG into the file, fires the callback and waits until stitchSession holds one more
 * shot. Before shooting, tests tap options in the layout sheet, a StitchLayoutDialogFragment among
 * the fragment's children, to set columns, shot count or the single-copy option. They then check
 * the composed gallery image's size, undo against the session store and files, restoring an
 * unfinished session after a restart, and that on-screen controls overlap neither each other nor
 * the watermark.
 */
package com.braviro.photo.watermark_camera.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.camera.core.ImageCapture
import androidx.fragment.app.DialogFragment
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.saveScreen
import com.braviro.photo.watermark_camera.utils.MmkvStore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Stitch mode on the camera screen; each shot's saved-file callback gets a JPEG the test writes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StitchCaptureTest {
    private val app = RuntimeEnvironment.getApplication()
    private val gallery get() = app.contentResolver.acquireContentProviderClient(MediaStore.AUTHORITY)!!.localContentProvider as CameraCaptureTest.GalleryProvider

    private val camera = CameraCaptureTest()

    @Before
    fun setUp() = camera.setUp()

    private fun waitFor(condition: () -> Boolean) = camera.waitFor(condition)

    private fun open() = camera.open()

    /**
     * Taps a camera-screen view by id; the !! fails the test if the view is missing.
     */
    private fun CameraFragment.click(id: Int) = requireView().findViewById<View>(id)!!.performClick()

    private fun CameraFragment.chooseInLayoutSheet(vararg options: Int) {
        click(ViewIds.stitchLayoutEntry)
        // Lets the fragment manager commit the sheet, so it can be found among the child
        // fragments.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = childFragmentManager.fragments.first { it is StitchLayoutDialogFragment } as DialogFragment
        // Taps run in the order given, so a repeated id acts as repeated presses.
        options.forEach { sheet.requireDialog().findViewById<View>(it)!!.performClick() }
    }

    private fun CameraFragment.shoot() {
        // A null session counts as zero shots, so the first shot of a session also ends the wait.
        val before = stitchSession?.shots?.size ?: 0
        // The !! fails the test if the fragment declines to begin a stitch capture.
        val (raw, callback) = beginStitchCapture(app, watermarkInfoViewModel.currentInfoData.value)!!
        val frame = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 90, 160)) }
        raw.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        callback.onImageSaved(ImageCapture.OutputFileResults(null))
        waitFor { (stitchSession?.shots?.size ?: 0) > before }
    }

    @Test
    fun twoShotsComposeIntoOneGalleryImageOfTheChosenLayout() {
        val fragment = open().second
        fragment.click(ViewIds.stitchModeEntry)
        // One column chosen in the layout sheet: the shots stack with the 8 px gap between them.
        fragment.chooseInLayoutSheet(ViewIds.optionSingle)
        fragment.shoot()
        fragment.shoot()
        // Size of a stored shot, read before the session is finished.
        val shot = fragment.stitchSession!!.shots.first()
        fragment.click(ViewIds.tvStitchFinish)
        waitFor { gallery.rows.values.any { it.getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 0 } }

        // Only one row: the composite, with no single copies beside it.
        assertEquals(1, gallery.rows.size)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(gallery.file(gallery.rows.keys.single()).path, bounds)
        // One column of two: a shot's width, and two shot heights plus the 8 px gap.
        assertEquals(shot.width to 2 * shot.height + 8, bounds.outWidth to bounds.outHeight)
    }

    @Test
    fun theMorePopupsStitchRowHidesTheSwitchAndItStaysHiddenBackFromVideoMode() {
        val fragment = open().second
        val entry = fragment.requireView().findViewById<View>(ViewIds.stitchModeEntry)!!
        assertEquals(View.VISIBLE, entry.visibility)
        fragment.click(ViewIds.llMore)
        shadowOf(app).latestPopupWindow.contentView.requireViewById<View>(ViewIds.stitchEntryItem).performClick()
        // The popup's stitch row hides the entry; switching to video and back must not show it
        // again.
        assertEquals(View.GONE, entry.visibility)
        fragment.click(ViewIds.bottomVideoLayout)
        fragment.click(ViewIds.bottomCameraLayout)
        assertEquals(View.GONE, entry.visibility)
    }

    @Test
    fun theProgressGridShowsOnlyInStitchModeAndFollowsTheShots() {
        val fragment = open().second
        val grid = fragment.requireView().findViewById<View>(ViewIds.stitchGuidePreview)!!
        assertFalse(grid.isShown)
        fragment.click(ViewIds.stitchModeEntry)
        // Five decreases from the count of eight give 3 shots, matching the 1/3 progress after one
        // shot.
        fragment.chooseInLayoutSheet(ViewIds.optionSingle, *IntArray(5) { ViewIds.btnDecrease })
        fragment.shoot()
        // Checked as one pair, so a failure shows both visibility and description.
        assertEquals(true to "拼图进度 1/3", grid.isShown to grid.contentDescription)
        // Tapping the entry again leaves stitch mode and hides the grid.
        fragment.click(ViewIds.stitchModeEntry)
        assertFalse(grid.isShown)
    }

    @Test
    fun undoBeforeComposingLeavesOneShot() {
        val fragment = open().second
        fragment.click(ViewIds.stitchModeEntry)
        fragment.shoot()
        fragment.shoot()
        // The last shot's image file, kept to check that undo deletes it.
        val last = File(fragment.stitchSession!!.shots.last().imagePath)
        fragment.click(ViewIds.tvStitchUndo)
        // Undo finishes off the main thread, so the test waits for the in-memory session to drop
        // to one shot.
        waitFor { fragment.stitchSession!!.shots.size == 1 }

        // The stored session holds one shot as well, and the undone image is gone from disk.
        assertEquals(1, fragment.stitchSessionStore.loadSession(fragment.stitchSession!!.id)!!.shots.size)
        assertFalse(last.exists())
    }

    @Test
    fun undoDuringTheAutomaticComposeLeavesTheComposedImageIntact() {
        val fragment = open().second
        fragment.click(ViewIds.stitchModeEntry)
        // One column of two shots (the count taken down from eight): the second shot starts the compose.
        fragment.chooseInLayoutSheet(ViewIds.optionSingle, *IntArray(6) { ViewIds.btnDecrease })
        fragment.shoot()
        // The compose waits at the export lock while the undo is tapped and given time for its work.
        runBlocking { CameraFragment.stitchExportMutex.lock() }
        try {
            fragment.shoot()
            fragment.click(ViewIds.tvStitchUndo)
            // 25 rounds of idling and 20 ms sleeps give undo about half a second of main-looper
            // and background time while the compose is held.
            repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        } finally {
            // Released in finally: the mutex belongs to CameraFragment's companion, so a lock left
            // held would block every later export.
            CameraFragment.stitchExportMutex.unlock()
        }
        val shot = fragment.stitchSession!!.shots.first()
        // Waits until the fragment clears its session.
        waitFor { fragment.stitchSession == null }

        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(gallery.file(gallery.rows.keys.single()).path, bounds)
        // The single gallery image is still the full two-shot composite despite the undo.
        assertEquals(shot.width to 2 * shot.height + 8, bounds.outWidth to bounds.outHeight)
    }

    @Test
    fun unfinishedSessionAndPendingSingleCopyComeBackAfterARestart() {
        // The gallery cannot be written yet, so the shot's single copy (chosen in the sheet) stays pending.
        val galleryDir = File(app.cacheDir, "gallery").apply { deleteRecursively(); createNewFile() }
        val (controller, fragment) = open()
        fragment.click(ViewIds.stitchModeEntry)
        fragment.chooseInLayoutSheet(ViewIds.saveIndividualOption)
        // Counted before the shot, so the wait below ends on a new toast.
        val toasts = ShadowToast.shownToastCount()
        fragment.shoot()
        // The job's toast says the single copy is kept for a retry.
        waitFor { ShadowToast.shownToastCount() > toasts }
        // The failed write leaves no gallery row.
        assertEquals(0, gallery.rows.size)
        val session = fragment.stitchSession!!
        controller.pause().stop().destroy()
        // The screen is torn down, then the directory restored, so the retry after restart can
        // write.
        galleryDir.run { delete(); mkdirs() }

        val restarted = open().second
        waitFor { restarted.stitchSession != null }
        // The restarted fragment brings back the same shots and shows undo; the single copy is now
        // one published row.
        assertEquals(session.shots, restarted.stitchSession?.shots)
        assertEquals(View.VISIBLE, restarted.requireView().findViewById<View>(ViewIds.tvStitchUndo)!!.visibility)
        assertEquals(listOf(0), gallery.rows.values.map { it.getAsInteger(MediaStore.MediaColumns.IS_PENDING) })
    }

    /** What shows over the preview, outside the watermark and the preview's own layers: tap targets whole, texts, images, dividers. */
    private fun CameraFragment.controls(): List<Pair<String, Rect>> {
        // The preview's own layers, left out of the overlap check.
        val layers = setOf(ViewIds.previewView, ViewIds.bgWatermark, ViewIds.cameraLayout, ViewIds.cameraGuideGrid,
            ViewIds.stitchGuidePreview, ViewIds.focusIndicator, ViewIds.flashOverlay)
        fun shown(view: View): List<View> = when {
            // Excluded, hidden or zero-sized views give nothing; a clickable view counts whole
            // without descending; groups descend; text views need non-blank text, images a
            // drawable, other views a background.
            view.id in layers || !view.isShown || view.width == 0 || view.height == 0 -> emptyList()
            view.isClickable -> listOf(view)
            view is ViewGroup -> view.children.flatMap { shown(it) }.toList()
            view is TextView -> listOfNotNull(view.takeIf { it.text.isNotBlank() })
            view is ImageView -> listOfNotNull(view.takeIf { it.drawable != null })
            else -> listOfNotNull(view.takeIf { it.background != null })
        }
        // Each control is named by its text, else its resource entry name, else its toString when
        // the id has no entry.
        return shown(requireView().findViewById(ViewIds.contentLayout)!!).map { view ->
            ((view as? TextView)?.text?.toString() ?: runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("$view")) to view.onScreen()
        }
    }

    private fun CameraFragment.assertClear(mode: String) {
        shadowOf(Looper.getMainLooper()).idle()
        // Idles the layout first, then saves an image of the screen under the mode name.
        saveScreen("camera-$mode", requireView())
        val shown = controls()
        val watermark = watermarkView!!.onScreen()
        shown.forEachIndexed { i, (name, bounds) ->
            assertFalse("$mode: $name on the watermark", Rect.intersects(bounds, watermark))
            // Each control is checked against the watermark and against every later control, so
            // each pair is tested once.
            shown.drop(i + 1).forEach { (other, its) -> assertFalse("$mode: $name on $other", Rect.intersects(bounds, its)) }
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h860dp-xhdpi")
    fun eachControlShowsInItsModeClearOfTheOthersAndOfTheWatermark() {
        for (ratio in listOf("4:3", "full")) {
            // Stored before opening, so the camera starts in that ratio.
            MmkvStore.mmkv.encode("cameraAspectRatio", ratio)
            val fragment = open().second
            val view = { id: Int -> fragment.requireView().findViewById<View>(id)!! }
            // Waits for the zoom label's text before any check.
            waitFor { (view(ViewIds.tvZoomRatioPreview) as TextView).text.isNotEmpty() }
            val name = ratio.replace(":", "x")
            fragment.assertClear("$name-plain")
            // In plain photo mode neither the stitch layout entry nor the stop-recording control
            // shows.
            assertFalse(view(ViewIds.stitchLayoutEntry).isShown || view(ViewIds.stopRecordLayout).isShown)

            fragment.click(ViewIds.stitchModeEntry)
            fragment.assertClear("$name-stitch")
            fragment.shoot()
            fragment.assertClear("$name-stitch-shot")
            // Taps the single shown text view with that label, the undo control.
            textViews(fragment.requireView()).single { it.isShown && it.text == "撤销" }.performClick()
            waitFor { fragment.stitchSession!!.shots.isEmpty() }
            // The stored session is emptied as well.
            assertTrue(fragment.stitchSessionStore.loadSession(fragment.stitchSession!!.id)!!.shots.isEmpty())

            fragment.click(ViewIds.bottomVideoLayout)
            // As toggleRecording shows it when a recording starts; no video capture is bound here.
            view(ViewIds.stopRecordLayout).visibility = View.VISIBLE
            // The recording layout is checked with the stop control shown by hand.
            fragment.assertClear("$name-recording")
        }
    }
}
