/*
 * Exercises batch watermarking under Robolectric with three generated JPEGs: two carry an EXIF
 * original time and GPS, and one has no EXIF at all. Each test first calls photos(), which stores
 * the consent flag, runs the app's post-consent setup and grants media-location access before it
 * writes the files. Tests then drive BatchWatermarkViewModel directly through startBatch, or drive
 * BatchWatermarkActivity through exportOnScreen, which picks the original-photo source and presses
 * Save. Background work is awaited with until, which steps the main looper while worker threads
 * run. Export tests register GalleryProvider as the MediaStore authority first, so the saved
 * images land in rows they can inspect.
 */
package com.braviro.photo.watermark_camera.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.TextView
import android.graphics.Color
import android.media.ExifInterface
import android.content.Intent
import android.os.Looper
import android.content.ContentUris
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView
import androidx.core.view.children
import com.braviro.photo.watermark_camera.utils.PhotoWatermarkArchive
import com.braviro.photo.watermark_camera.utils.PublishedPhoto
import kotlinx.coroutines.runBlocking
import org.robolectric.annotation.Config
import android.provider.MediaStore
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.R
import com.braviro.photo.watermark_camera.dialog.BatchExportSummaryDialog
import com.braviro.photo.watermark_camera.fragment.CameraCaptureTest.GalleryProvider
import com.braviro.photo.watermark_camera.model.batch.BatchExportStatus
import com.braviro.photo.watermark_camera.MainApp
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.BatchOriginalAddressPolicy
import com.braviro.photo.watermark_camera.utils.BatchTimePolicy
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertTrue
import com.braviro.photo.watermark_camera.model.batch.BatchInformationSource
import com.braviro.photo.watermark_camera.viewmodel.BatchWatermarkViewModel
import org.junit.Assert.assertEquals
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

/**
 * Native graphics mode gives real bitmap encoding, decoding and pixel access, which the JPEG
 * writing and the watermark pixel checks rely on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
/** Batch mode with three photos made here: two with EXIF time and GPS, one without. */
class BatchWatermarkTest {
    /**
     * The cast to MainApp is needed to call initializeAfterPrivacyConsent; it throws
     * ClassCastException if the test application is some other class.
     */
    private val app = RuntimeEnvironment.getApplication() as MainApp

    /**
     * Writes a 64×48 grey JPEG at quality 90 and returns its absolute path. GPS tags are written
     * only when a time is given and both coordinates are non-null, so a call with a null time
     * leaves the file with no EXIF tags from this method.
     */
    private fun photo(name: String, exifTime: String?, lat: Double?, lng: Double?): String {
        val file = File(app.filesDir, "$name.jpg")
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        if (exifTime != null) {
            ExifInterface(file.absolutePath).apply {
                setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, exifTime)
                if (lat != null && lng != null) {
                    // The references are fixed to N and E, so the coordinates are written as north
                    // latitude and east longitude.
                    setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(lat)); setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N")
                    setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(lng)); setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E")
                }
                // Until saveAttributes runs, the tags exist only in the ExifInterface object; this
                // call rewrites the JPEG with them.
                saveAttributes()
            }
        }
        return file.absolutePath
    }

    /**
     * Formats decimal degrees as the EXIF degrees/minutes/seconds rational string, with seconds
     * scaled by 10000 and rounded. For example, 1.51 gives 1 degree, 30 minutes and 36 seconds,
     * written "1/1,30/1,360000/10000".
     */
    private fun dms(v: Double): String {
        val d = v.toInt(); val m = ((v - d) * 60).toInt(); val sec = Math.round(((v - d) * 60 - m) * 60 * 10000)
        return "$d/1,$m/1,$sec/10000"
    }

    /** Runs the main looper while IO work finishes, until the condition holds (at most 60 s). */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        // The condition is tested before each step; on timeout the loop simply returns, so the
        // caller's next assertion reports the failure.
        while (!condition() && System.currentTimeMillis() < end) {
            // Advances the looper clock by 100 ms and runs the posted and delayed tasks that fall
            // due, then sleeps in real time so worker threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun photos(): List<String> {
        // The consent flag must be stored before initializeAfterPrivacyConsent runs, since that
        // call is the app's setup for after the policy is accepted.
        MmkvStore.mmkv.encode("privacyPolicy", true)
        app.initializeAfterPrivacyConsent()
        // ACCESS_MEDIA_LOCATION is the platform permission that governs reading location metadata
        // from photos.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_MEDIA_LOCATION)
        // The order a, b, c is the order in which the tests destructure getCurrentItems.
        return listOf(
            photo("a", "2024:05:01 08:30:00", 39.9087, 116.3975),
            photo("b", "2024:06:02 17:45:10", 39.9895, 116.3220),
            photo("c", null, null, null),
        )
    }

    private fun startBatch(): BatchWatermarkViewModel {
        val paths = photos()
        // As the batch screen does once the user picks the original-photo source.
        val vm = BatchWatermarkViewModel(app)
        // The assertions below expect ORIGINAL_PHOTO to give each item the time and place read
        // from its own file.
        vm.initialize(paths, BatchInformationSource.ORIGINAL_PHOTO)
        // Waiting for pending address lookups, not just completion, lets the address assertions
        // see filled-in values.
        until { vm.initializationState.value?.completed == true && !vm.hasPendingAddress() }
        return vm
    }

    /**
     * Turns wall-clock fields into epoch milliseconds in the JVM default zone, because the tests
     * expect the zoneless EXIF time text to be read in that zone.
     */
    private fun local(y: Int, mo: Int, d: Int, h: Int, mi: Int, sec: Int) =
        LocalDateTime.of(y, mo, d, h, mi, sec).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    @Test
    fun eachPhotoGetsItsOwnTimeAndAddress() {
        val vm = startBatch()
        // Destructuring relies on the items keeping the order of the paths passed to initialize.
        val (a, b, c) = vm.getCurrentItems()
        assertEquals(local(2024, 5, 1, 8, 30, 0), a.watermarkInfo!!.dateTime!!.dateTimeInstantMillis)
        assertEquals(local(2024, 6, 2, 17, 45, 10), b.watermarkInfo!!.dateTime!!.dateTimeInstantMillis)
        // Addresses come from the Baidu reverse geocoder's replacement for each photo's own GPS.
        assertTrue(a.watermarkInfo!!.location!!.value, a.watermarkInfo!!.location!!.value.contains("王府井"))
        // The location text is the assertion message, so a failure prints the address that was
        // actually produced.
        assertTrue(b.watermarkInfo!!.location!!.value, b.watermarkInfo!!.location!!.value.contains("中关村"))
        // Without EXIF: the batch's own start time, and no address (a manual one may be typed).
        assertEquals(vm.createdAtMillis, c.watermarkInfo!!.dateTime!!.dateTimeInstantMillis)
        // Photo c has no GPS, so its address state is NO_GPS and its location value is an empty
        // string rather than null.
        assertEquals(BatchOriginalAddressPolicy.Status.NO_GPS, c.originalAddressState.status)
        assertEquals("", c.watermarkInfo!!.location!!.value)
    }

    @Test
    fun batchTimeShiftsEveryPhotoByOneToTenMinutes() {
        val vm = startBatch()
        val start = local(2025, 1, 2, 9, 0, 0)
        // The assertions below expect RANDOM_INTERVAL to give the first photo exactly the start
        // time and each later photo a later time.
        val result = vm.applyTime(start, BatchTimePolicy.Mode.RANDOM_INTERVAL)
        // The count is 3, so photo c, which has no EXIF time, is shifted too.
        assertEquals(3, result.appliedCount)
        val times = vm.getCurrentItems().map { it.watermarkInfo!!.dateTime!!.dateTimeInstantMillis!! }
        assertEquals(start, times[0])
        // Each gap must be a whole number of minutes from 1 to 10. A gap of 180000 ms passes as 3
        // minutes; 90000 ms gives 1 by integer division but fails on its 30000 ms remainder.
        times.zipWithNext { earlier, later -> assertTrue("$earlier -> $later", (later - earlier) / 60_000 in 1..10 && (later - earlier) % 60_000 == 0L) }
    }

    /** The batch screen as the album opens it, original-photo source picked, then Save, until the export summary shows. */
    private fun exportOnScreen(paths: List<String>, beforeSave: (BatchWatermarkActivity) -> Unit = {}): BatchWatermarkViewModel {
        val intent = Intent(app, BatchWatermarkActivity::class.java)
            .putStringArrayListExtra(BatchWatermarkActivity.EXTRA_SELECTED_IMAGE_PATHS, ArrayList(paths))
        // setup() runs create, start and resume, after which the screen's source-choice dialog is
        // the latest dialog.
        val activity = Robolectric.buildActivity(BatchWatermarkActivity::class.java, intent).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.btnOriginalPhoto)!!.performClick()
        // With the default key, ViewModelProvider returns the instance already held in the
        // activity's store, so the test reads the same state the screen uses.
        val vm = ViewModelProvider(activity)[BatchWatermarkViewModel::class.java]
        until { vm.initializationState.value?.completed == true && !vm.hasPendingAddress() }
        // The hook runs once the items are loaded and before Save, so a test can change files or
        // settings that only the export will see.
        beforeSave(activity)
        activity.binding.batchSaveTouchTarget.performClick()
        // The export is over once the summary dialog becomes the latest dialog.
        until { ShadowDialog.getLatestDialog() is BatchExportSummaryDialog }
        return vm
    }

    @Test
    fun aPhotoWhoseFileIsGoneFailsWithoutStoppingTheOthers() {
        // Registering the gallery provider under the MediaStore authority gives the export
        // somewhere to insert its images.
        Robolectric.setupContentProvider(GalleryProvider::class.java, MediaStore.AUTHORITY)
        val paths = photos()
        // Deleting photo b's file after loading but before Save means only the export step meets
        // the missing source.
        val vm = exportOnScreen(paths) { File(paths[1]).delete() }
        val (_, b, c) = vm.getCurrentItems()
        assertEquals(BatchExportStatus.FAILED, b.exportStatus)
        assertEquals(app.getString(R.string.batch_source_missing), b.exportError)
        // The export went on past it: the photo after it was exported in its turn.
        assertEquals(BatchExportStatus.SUCCESS, c.exportStatus)
        // The summary's format arguments are the success count and then the failure count, here 2
        // and 1.
        assertEquals(app.getString(R.string.batch_export_summary_message, 2, 1), summary())
    }

    /**
     * Reads the message text of whichever dialog is latest, which after exportOnScreen is the
     * export summary.
     */
    private fun summary() = ShadowDialog.getLatestDialog().findViewById<TextView>(ViewIds.tvMessage)!!.text.toString()

    @Test
    fun exportWritesThreeWatermarkedGalleryImagesAndASummaryOfThreeSuccesses() {
        val gallery = Robolectric.setupContentProvider(GalleryProvider::class.java, MediaStore.AUTHORITY)
        exportOnScreen(photos())
        assertEquals(app.getString(R.string.batch_export_summary_message, 3, 0), summary())
        // There is one gallery row per input photo, including photo c.
        assertEquals(3, gallery.rows.size)
        gallery.rows.keys.forEach { id ->
            val image = BitmapFactory.decodeFile(gallery.file(id).path)
            // Copies every pixel row by row with a stride of the image width, so the whole image
            // is scanned.
            val pixels = IntArray(image.width * image.height).also { image.getPixels(it, 0, image.width, 0, 0, image.width, image.height) }
            // The photos are plain grey: other pixels are the watermark's.
            assertTrue("image $id", pixels.any { Math.abs(Color.red(it) - Color.red(Color.GRAY)) > 40 })
        }
    }

    /** Where a view lies on the screen. */
    private fun View.screenRect() = IntArray(2).let { getLocationOnScreen(it); Rect(it[0], it[1], it[0] + width, it[1] + height) }

    /**
     * The qualifiers give a 360×640 dp phone screen, small enough that the sheet has to scroll.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theModifySheetFitsAPhoneAndItsRemarkReachesTheExport() {
        val gallery = Robolectric.setupContentProvider(GalleryProvider::class.java, MediaStore.AUTHORITY)
        exportOnScreen(photos()) { activity ->
            activity.binding.tvBatchModify.performClick()
            // Idling the looper lets the modify sheet open before it is read from the latest
            // dialog.
            shadowOf(Looper.getMainLooper()).idle()
            val sheet = ShadowDialog.getLatestDialog().window!!.decorView
            // The display rectangle in pixels; every section and button must lie wholly inside it.
            val window = Rect(0, 0, app.resources.displayMetrics.widthPixels, app.resources.displayMetrics.heightPixels)
            val scroll = sheet.findViewById<ScrollView>(ViewIds.scroll_view)!!
            val content = sheet.findViewById<ViewGroup>(ViewIds.content)!!
            // Requires enough sections that the scroll-and-check loop below covers a sheet longer
            // than the screen.
            assertTrue(content.childCount > 20)
            content.children.forEach { section ->
                scroll.scrollTo(0, section.top)
                assertTrue("$section ${section.screenRect()} $window", !section.screenRect().isEmpty && window.contains(section.screenRect()))
            }
            // The buttons are checked at the scroll position the loop left, which is the end of
            // the sheet.
            listOf(ViewIds.btnPreview, ViewIds.btnConfirm, ViewIds.btnReset).forEach { id ->
                val button = sheet.findViewById<View>(id)!!
                assertTrue("${button.screenRect()} $window", !button.screenRect().isEmpty && window.contains(button.screenRect()))
            }
            // Remark: the same for every photo.
            val remark = content.children.indexOfFirst { (it as? TextView)?.text == "备注" }
            (content.getChildAt(remark + 1) as ViewGroup).children.first { (it as TextView).text == "统一" }.performClick()
            (content.getChildAt(remark + 2) as EditText).setText("Site C")
            // Confirm applies the sheet's choices; idling afterwards lets them take effect before
            // exportOnScreen presses Save.
            sheet.findViewById<View>(ViewIds.btnConfirm)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(app.getString(R.string.batch_export_summary_message, 3, 0), summary())
        // Every exported image is checked, so the shared remark must reach all three.
        gallery.rows.keys.forEach { id ->
            val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            // runBlocking waits for the archive lookup on the test thread; the record is found by
            // the path that PublishedPhoto derives from the image's content URI.
            val json = runBlocking { PhotoWatermarkArchive.find(app, PublishedPhoto(null, uri).path) }!!.json!!
            assertTrue(json, json.contains("Site C"))
        }
    }
}
