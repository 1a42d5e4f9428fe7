package com.braviro.photo.watermark_camera.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.camera.core.ImageCapture
import androidx.fragment.app.DialogFragment
import app.resources.ViewIds
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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

    private fun CameraFragment.click(id: Int) = requireView().findViewById<View>(id)!!.performClick()

    private fun CameraFragment.chooseInLayoutSheet(vararg options: Int) {
        click(ViewIds.stitchLayoutEntry)
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = childFragmentManager.fragments.first { it is StitchLayoutDialogFragment } as DialogFragment
        options.forEach { sheet.requireDialog().findViewById<View>(it)!!.performClick() }
    }

    private fun CameraFragment.shoot() {
        val before = stitchSession?.shots?.size ?: 0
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
        val shot = fragment.stitchSession!!.shots.first()
        fragment.click(ViewIds.tvStitchFinish)
        waitFor { gallery.rows.values.any { it.getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 0 } }

        assertEquals(1, gallery.rows.size)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(gallery.file(gallery.rows.keys.single()).path, bounds)
        assertEquals(shot.width to 2 * shot.height + 8, bounds.outWidth to bounds.outHeight)
    }

    @Test
    fun theProgressGridShowsOnlyInStitchModeAndFollowsTheShots() {
        val fragment = open().second
        val grid = fragment.requireView().findViewById<View>(ViewIds.stitchGuidePreview)!!
        assertFalse(grid.isShown)
        fragment.click(ViewIds.stitchModeEntry)
        fragment.chooseInLayoutSheet(ViewIds.optionSingle, *IntArray(5) { ViewIds.btnDecrease })
        fragment.shoot()
        assertEquals(true to "拼图进度 1/3", grid.isShown to grid.contentDescription)
        fragment.click(ViewIds.stitchModeEntry)
        assertFalse(grid.isShown)
    }

    @Test
    fun undoBeforeComposingLeavesOneShot() {
        val fragment = open().second
        fragment.click(ViewIds.stitchModeEntry)
        fragment.shoot()
        fragment.shoot()
        val last = File(fragment.stitchSession!!.shots.last().imagePath)
        fragment.click(ViewIds.tvStitchUndo)
        waitFor { fragment.stitchSession!!.shots.size == 1 }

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
            repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        } finally {
            CameraFragment.stitchExportMutex.unlock()
        }
        val shot = fragment.stitchSession!!.shots.first()
        waitFor { fragment.stitchSession == null }

        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(gallery.file(gallery.rows.keys.single()).path, bounds)
        assertEquals(shot.width to 2 * shot.height + 8, bounds.outWidth to bounds.outHeight)
    }

    @Test
    fun unfinishedSessionAndPendingSingleCopyComeBackAfterARestart() {
        // The gallery cannot be written yet, so the shot's single copy (chosen in the sheet) stays pending.
        val galleryDir = File(app.cacheDir, "gallery").apply { deleteRecursively(); createNewFile() }
        val (controller, fragment) = open()
        fragment.click(ViewIds.stitchModeEntry)
        fragment.chooseInLayoutSheet(ViewIds.saveIndividualOption)
        val toasts = ShadowToast.shownToastCount()
        fragment.shoot()
        // The job's toast says the single copy is kept for a retry.
        waitFor { ShadowToast.shownToastCount() > toasts }
        assertEquals(0, gallery.rows.size)
        val session = fragment.stitchSession!!
        controller.pause().stop().destroy()
        galleryDir.run { delete(); mkdirs() }

        val restarted = open().second
        waitFor { restarted.stitchSession != null }
        assertEquals(session.shots, restarted.stitchSession?.shots)
        assertEquals(View.VISIBLE, restarted.requireView().findViewById<View>(ViewIds.tvStitchUndo)!!.visibility)
        assertEquals(listOf(0), gallery.rows.values.map { it.getAsInteger(MediaStore.MediaColumns.IS_PENDING) })
    }
}
