/*
 * Runs the photo editor activities end to end against FakeMediaProvider, which is registered under
 * the MediaStore authority, with native graphics so JPEG encoding and decoding produce real
 * pixels. Test photos are solid-colour JPEGs, and markedPixels counts pixels far from that colour
 * to tell whether a watermark was drawn. Editing and saving finish asynchronously, so the tests
 * drive the main looper through until() rather than a single idle. reEdit builds the shared
 * re-edit state (gallery image, clean original, archived watermark), opens the detail page and the
 * editor from it, and leaves one unsaved change.
 */
package com.braviro.photo.watermark_camera.activity

import android.content.ContentUris
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.dialog.AbandonChangeDialog
import com.braviro.photo.watermark_camera.dialog.DeletePhotoDialog
import com.braviro.photo.watermark_camera.model.PhotoWatermark
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.utils.PermissionUtils
import com.braviro.photo.watermark_camera.utils.PhotoStorage
import com.braviro.photo.watermark_camera.utils.PhotoWatermarkArchive
import com.braviro.photo.watermark_camera.utils.PublishedPhoto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The photo editors on album photos in an in-memory MediaStore: add a watermark, re-edit one, leave unsaved, delete. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditorsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The fill colour of every test photo; markedPixels compares each pixel against these same
     * three components.
     */
    private val plain = Color.rgb(40, 90, 160)

    @Before
    fun setUp() {
        // Registered before each test so every resolver call, from the test and from the
        // activities, reaches the fake provider. The delete test's expected id of 1 assumes the
        // provider starts empty in each test.
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY)
        // Grants every permission PermissionUtils lists for the app, so the activities do not stop
        // at a permission request.
        shadowOf(app).grantPermissions(*PermissionUtils.getRequiredPermissions(app))
    }

    /**
     * Polls the condition for up to 20 seconds of wall time. Each round advances the main looper
     * by 100 ms of fake time and sleeps 20 ms of real time so background work can post its
     * results. On timeout it returns silently, and the caller's next assertion is what fails.
     */
    internal fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * Writes a 300x400 bitmap filled with plain as a JPEG at quality 95. The assertion that an
     * untouched source has 0 marked pixels relies on compression noise staying under the
     * markedPixels threshold.
     */
    private fun jpeg(out: java.io.OutputStream) =
        Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(plain) }.compress(Bitmap.CompressFormat.JPEG, 95, out)

    /** A plain photo in the gallery. */
    private fun galleryPhoto(name: String): Uri {
        // The DATA path is what the delete test later passes to createDetailIntent to find this
        // row.
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, "/sdcard/DCIM/Camera/$name")
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        })!!
        // The image bytes are written through the provider after the insert, so the row exists
        // before it has content.
        app.contentResolver.openOutputStream(uri)!!.use { jpeg(it) }
        return uri
    }

    /**
     * Returns ids in the provider's row order. The tests treat last() as the newest image, which
     * assumes rows come back in insertion order.
     */
    private fun galleryIds() = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns._ID), null, null, null)!!
        .use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() }

    private fun image(id: Long) = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)

    /** Pixels far from the plain photo's colour: the watermark drawn into it. */
    private fun markedPixels(uri: Uri): Int {
        val bitmap = app.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // A pixel counts as marked when its summed channel distance from (40, 90, 160) exceeds 90.
        // For example, white (255, 255, 255) gives 215 + 165 + 95 = 475 and counts, while a few
        // levels of drift per channel does not.
        return pixels.count { Math.abs(Color.red(it) - 40) + Math.abs(Color.green(it) - 90) + Math.abs(Color.blue(it) - 160) > 90 }
    }

    /** A camera shot: its gallery image, its clean original, and its watermark archived in Room. */
    private fun reEdit(): EditPhotoActivity {
        val shot = galleryPhoto("IMG_1.jpg")
        // A clean copy in the app's pictures directory; its path is archived as originPhotoPath.
        val origin = File(PhotoStorage.getPicturesDir(app), "IMG_1.jpg").apply { outputStream().use { jpeg(it) } }
        // The !! fails the test at once if no watermark definition exists for workRecord.
        val info = WatermarkKeyConfig.getWatermarkInfo(WatermarkKeyConfig.workRecord)!!.apply { initData() }
        val published = PublishedPhoto(null, shot)
        // trySavePublished runs on the IO dispatcher, and the test stops here unless it reports
        // success. width and height match the 300x400 test photo.
        assertTrue(runBlocking(Dispatchers.IO) {
            PhotoWatermarkArchive.trySavePublished(app, PhotoWatermark().apply {
                watermarkInfo = info; watermarkKey = info.key; width = 300; height = 400; yOffset = 300; originPhotoPath = origin.path
            }, published)
        })
        // The photo's detail page offers the re-edit.
        val detail = Robolectric.buildActivity(PhotoDetailActivity::class.java, PhotoDetailActivity.createDetailIntent(app, shot.toString())).setup().get()
        // Waits because the edit row becomes visible only after work that finishes after setup().
        until { detail.findViewById<View>(ViewIds.llEdit)!!.visibility == View.VISIBLE }
        detail.findViewById<View>(ViewIds.llEdit)!!.performClick()
        // The editor is built from the intent the click started, so it receives exactly the extras
        // the detail page sends.
        val activity = Robolectric.buildActivity(EditPhotoActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        // A positive width means the watermark view has been laid out, so the editor has finished
        // loading.
        until { (activity.watermarkView?.width ?: 0) > 0 }
        val loaded = activity.watermarkInfoViewModel.currentInfoData.value!!
        // Proves the editor loaded the archived watermark rather than a default one.
        assertEquals(WatermarkKeyConfig.workRecord, loaded.key)
        loaded.projectName!!.editValue = "Site B"
        // Publishing the edited info pushes the change through the view model, and the idle runs
        // the updates it posts. This edit is the unsaved change the back-press test depends on.
        activity.watermarkInfoViewModel.publishInfo(loaded)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun reEditingACameraPhotoSavesANewGalleryImageAndArchivesItsNewWatermark() {
        val activity = reEdit()
        activity.findViewById<View>(ViewIds.saveLayout)!!.performClick()
        until { activity.isFinishing }

        // Two rows after saving means the original was kept and the edit went into a new gallery
        // image.
        val saved = image(galleryIds().last())
        assertEquals(2, galleryIds().size)
        assertTrue(markedPixels(saved) > 500)
        // The archive lookup uses the new image's path, so finding "Site B" shows that the new
        // watermark was archived under the new image.
        val json = runBlocking(Dispatchers.IO) { PhotoWatermarkArchive.find(app, PublishedPhoto(null, saved).path) }!!.json!!
        assertTrue(json, json.contains("Site B"))
    }

    @Test
    fun backWithUnsavedChangesAsksAndDiscardLeavesTheGalleryUnchanged() {
        val activity = reEdit()
        // With the unsaved edit, back opens AbandonChangeDialog; the cast below fails if no such
        // dialog is showing.
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AbandonChangeDialog
        dialog.binding.btnConfirm.performClick()
        until { activity.isFinishing }
        assertTrue(activity.isFinishing)
        // Discarding writes nothing, so only the original gallery row remains.
        assertEquals(1, galleryIds().size)
    }

    @Test
    fun addingAWatermarkToAPlainAlbumPhotoSavesAWatermarkedCopy() {
        val source = galleryPhoto("plain.jpg")
        // The editor receives the source image as a content URI string.
        val activity = Robolectric.buildActivity(AddPhotoActivity::class.java, AddPhotoActivity.createIntent(app, source.toString())).setup().get()
        until { (activity.watermarkView?.width ?: 0) > 0 }
        activity.findViewById<View>(ViewIds.saveLayout)!!.performClick()
        until { activity.isFinishing }

        assertEquals(2, galleryIds().size)
        // The source stays unmarked, so the watermark went only into the saved copy.
        assertEquals(0, markedPixels(source))
        assertTrue(markedPixels(image(galleryIds().last())) > 500)
    }

    @Test
    fun deletingAPhotoRemovesItFromMediaStoreAfterConfirmation() {
        galleryPhoto("keep.jpg")
        galleryPhoto("gone.jpg")
        // The detail page is opened by file path, which matches the DATA column set in
        // galleryPhoto.
        val detail = Robolectric.buildActivity(PhotoDetailActivity::class.java, PhotoDetailActivity.createDetailIntent(app, "/sdcard/DCIM/Camera/gone.jpg")).setup().get()
        detail.findViewById<View>(ViewIds.llDelete)!!.performClick()
        // Nothing is deleted before the dialog is confirmed.
        assertEquals(2, galleryIds().size)
        (ShadowDialog.getLatestDialog() as DeletePhotoDialog).findViewById<View>(ViewIds.btn_confirm)!!.performClick()
        until { detail.isFinishing }
        // Only the first-inserted row, keep.jpg with id 1, remains.
        assertEquals(listOf(1L), galleryIds())
    }
}
