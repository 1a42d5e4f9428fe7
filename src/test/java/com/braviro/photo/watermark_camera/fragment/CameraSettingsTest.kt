/*
 * Drives the camera screen's More popup and the settings it reaches, under Robolectric with native
 * graphics, reusing CameraCaptureTest's setup, opening and waiting helpers and its gallery
 * provider. Each test opens the camera, taps popup or settings rows, and follows each started
 * intent by building that activity with Robolectric. Shots skip the real capture: shoot() writes a
 * plain JPEG frame tagged with a 90° EXIF turn, hands it to the fragment's saved-file callback and
 * waits for a published gallery row. The tests then read that row's file, its archive entry or the
 * preview's views to check ratio, watermark placement, landscape turning and video quality.
 */
package com.braviro.photo.watermark_camera.fragment

import android.app.Activity
import android.content.ContentUris
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.camera.core.ImageCapture
import androidx.camera.video.Quality
import androidx.exifinterface.media.ExifInterface
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.R
import com.braviro.photo.watermark_camera.activity.EditPhotoActivity
import com.braviro.photo.watermark_camera.activity.PhotoDetailActivity
import com.braviro.photo.watermark_camera.activity.PhotoEditorsTest
import com.braviro.photo.watermark_camera.activity.SettingActivity
import com.braviro.photo.watermark_camera.activity.VideoSizeSettingActivity
import com.braviro.photo.watermark_camera.activity.WatermarkDirectionActivity
import com.braviro.photo.watermark_camera.activity.WatermarkLogoActivity
import com.braviro.photo.watermark_camera.activity.WebViewActivity
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.utils.Config
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.PhotoWatermarkArchive
import com.braviro.photo.watermark_camera.utils.WatermarkPositionPolicy
import com.braviro.photo.watermark_camera.view.WatermarkPreviewLayout
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RobolectricConfig
import org.robolectric.annotation.GraphicsMode

/** The camera screen's More popup: its rows, and the settings reached from it as the camera uses them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RobolectricConfig(qualifiers = "w360dp-h780dp-xxhdpi")
class CameraSettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read again on each use; the cast fails the test unless the MediaStore authority is served by
     * CameraCaptureTest's GalleryProvider, whose rows and files the assertions inspect.
     */
    private val gallery get() = app.contentResolver.acquireContentProviderClient(MediaStore.AUTHORITY)!!.localContentProvider as CameraCaptureTest.GalleryProvider

    /**
     * One CameraCaptureTest instance supplies setUp, open, waitFor and upright, so both classes
     * share a single set of fixtures.
     */
    private val camera = CameraCaptureTest()

    @Before
    fun setUp() = camera.setUp()

    private fun waitFor(condition: () -> Boolean) = camera.waitFor(condition)

    private fun open() = camera.open()

    /** Opens the More popup; its content. */
    private fun CameraFragment.more(): View {
        // The popup window is not in the fragment's view tree, so its content is taken from the
        // application shadow's latest popup; each call opens a new one.
        requireView().findViewById<View>(ViewIds.llMore)!!.performClick()
        return shadowOf(app).latestPopupWindow.contentView
    }

    /** Taps a row and opens the page it starts, which must be of type. */
    private fun <T : Activity> Activity.openFrom(row: View, type: Class<T>): T {
        row.performClick()
        val next = shadowOf(this).nextStartedActivity
        // Checking the component before building makes a row that starts the wrong page fail here,
        // with both class names in the message.
        assertEquals(type.name, next.component!!.className)
        return Robolectric.buildActivity(type, next).setup().get()
    }

    private fun CameraFragment.settings() = requireActivity().openFrom(more().requireViewById(R.id.settingItem), SettingActivity::class.java)

    /** The shutter's saved-file callback gets a back sensor's 4:3 frame; the gallery row's id. */
    private fun CameraFragment.shoot(): Long {
        val before = gallery.rows.size
        // 2560x1920 is a landscape 4:3 frame; the EXIF ROTATE_90 tag makes it 1920 wide by 2560
        // tall when stood upright.
        val frame = Bitmap.createBitmap(2560, 1920, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 90, 160)) }
        val photo = Ref.ObjectRef<File>().apply { element = File(app.cacheDir, "frame.jpg") }
        photo.element.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        ExifInterface(photo.element).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "${ExifInterface.ORIENTATION_ROTATE_90}"); saveAttributes() }
        // The results carry a null saved Uri, so the image is reachable only through the file held
        // in photo.
        photoSavedCallback(app, watermarkInfoViewModel.currentInfoData.value, photo).onImageSaved(ImageCapture.OutputFileResults(null))
        // Counts rows with IS_PENDING 0 against the total before the shot, so the wait ends only
        // once one more published row exists.
        waitFor { gallery.rows.values.count { it.getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 0 } > before }
        // Takes the new row as the last key, which relies on the rows map putting the newest id
        // last.
        return gallery.rows.keys.last()
    }

    /** Height over width of the gallery photo as it stands upright. */
    private fun uprightRatio(id: Long): Float {
        val file = gallery.file(id)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        // Bounds are decoded without pixels. For the test frame the raw ratio is 1920/2560 = 0.75;
        // with a 90° EXIF turn the branch inverts it to about 1.333, height over width when
        // upright.
        val ratio = bounds.outHeight.toFloat() / bounds.outWidth
        return if (ExifInterface(file).rotationDegrees % 180 == 0) ratio else 1 / ratio
    }

    @Test
    fun popupRowsOpenSettingsTheFeedbackPageAndTheOfficialWatermarkPage() {
        // open() returns a pair: the activity controller first, the CameraFragment second.
        val fragment = open().second
        val main = fragment.requireActivity()

        fragment.settings()
        fragment.more().findViewById<View>(ViewIds.feedbackItem)!!.performClick()
        val feedback = shadowOf(main).nextStartedActivity
        // Compared as one pair, so a failure shows both the activity class and the url extra.
        assertEquals(WebViewActivity::class.java.name to Config.feedbackUrl, feedback.component!!.className to feedback.getStringExtra("url"))
        // A new popup is opened for this row too, as for every other row.
        main.openFrom(fragment.more().requireViewById(ViewIds.officialWatermarkItem), WatermarkLogoActivity::class.java)
    }

    @Test
    fun aspectRatioRowCyclesIsKeptAndTheSavedPhotoHasThatRatio() {
        val fragment = open().second
        // Takes the content view as a parameter, so the labels of the first and second popups can
        // be read separately.
        val ratioText = { content: View -> content.requireViewById<TextView>(ViewIds.tvAspectRatio).text.toString() }
        val first = fragment.more()
        assertEquals("画幅 4:3", ratioText(first))
        first.requireViewById<View>(ViewIds.aspectRatioItem).performClick()
        assertEquals("画幅 16:9", ratioText(first))
        // One tap moves the label from 4:3 to 16:9 on the same open popup; the shot then stands
        // 16/9 ≈ 1.78 tall over wide, within 0.01.
        assertEquals(16f / 9, uprightRatio(fragment.shoot()), 0.01f)

        // A new popup shows the kept choice; the next tap gives a square photo.
        val second = fragment.more()
        // A later popup still showing 16:9 means the choice is stored, not reset when a popup
        // closes.
        assertEquals("画幅 16:9", ratioText(second))
        second.requireViewById<View>(ViewIds.aspectRatioItem).performClick()
        // The tap after 16:9 gives 1:1.
        assertEquals(1f, uprightRatio(fragment.shoot()), 0.01f)
    }

    /** A pixel not of the test frame's plain colour. */
    private fun notFrame(pixel: Int) = Math.abs(Color.red(pixel) - 40) + Math.abs(Color.green(pixel) - 90) + Math.abs(Color.blue(pixel) - 160) > 60

    /** Bounds of the pixels of bitmap that pass test. */
    private fun bounds(bitmap: Bitmap, test: (Int) -> Boolean): RectF {
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val found = Rect(bitmap.width, bitmap.height, 0, 0)
        // found starts inverted (left = width, right = 0), so the first match sets it by union; i
        // % width is the column, i / width the row. With no match it stays empty.
        pixels.forEachIndexed { i, it -> if (test(it)) found.union(i % bitmap.width, i / bitmap.width, i % bitmap.width + 1, i / bitmap.width + 1) }
        return RectF(found)
    }

    @Test
    @RobolectricConfig(qualifiers = "w400dp-h860dp-xhdpi")
    fun previewTakesEachRatiosShapeAndThePhotoHoldsTheWatermarkWhereThePreviewShowsIt() {
        // Stored before opening, so the camera starts with this watermark.
        MmkvStore.mmkv.encode("waterMark", WatermarkKeyConfig.workRecord)
        val fragment = open().second
        val area = fragment.requireView().findViewById<View>(ViewIds.contentLayout)!!
        val frame = fragment.requireView().findViewById<View>(ViewIds.cameraLayout)!!
        var shot = 0L
        // The shapes in tap order: 4:3, 16:9, 1:1, then the content area's own height over width
        // as the step after square.
        for (shape in listOf(4f / 3, 16f / 9, 1f, area.height.toFloat() / area.width)) {
            // The first pass keeps the default 4:3; each later pass taps once to reach the next
            // shape.
            if (shape != 4f / 3) fragment.more().requireViewById<View>(ViewIds.aspectRatioItem).performClick()
            // Runs the posted layout, so frame and watermark have their new sizes before they are
            // measured.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(shape, frame.height.toFloat() / frame.width, 0.01f)
            val view = fragment.watermarkView!!
            val drawn = bounds(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }) { Color.alpha(it) > 128 }
            // Opaque pixels (alpha over 128) of the watermark drawn offscreen, moved by the view's
            // left and top into its parent's coordinates, which the mapping below treats as the
            // frame's.
            drawn.offset(view.left.toFloat(), view.top.toFloat())
            shot = fragment.shoot()
            val photo = camera.upright(shot)
            // The preview shows the frame fill-centre: scaled to cover the frame view, cut evenly.
            val scale = maxOf(frame.width.toFloat() / photo.width, frame.height.toFloat() / photo.height)
            val left = (frame.width - photo.width * scale) / 2
            val top = (frame.height - photo.height * scale) / 2
            // Undoes the offset, then the scale. For a 1200x1600 frame and a 1920x2560 photo,
            // scale = max(0.625, 0.625) = 0.625 and left = top = 0, so a preview edge at 300 maps
            // to photo pixel 480.
            val expected = RectF((drawn.left - left) / scale, (drawn.top - top) / scale, (drawn.right - left) / scale, (drawn.bottom - top) / scale)
            val marked = bounds(photo, ::notFrame)
            // The whole expected box must fall inside the photo, so no part of the watermark the
            // preview shows lands in the cropped margin.
            assertTrue("$shape: $expected in ${photo.width}x${photo.height}", RectF(0f, 0f, photo.width.toFloat(), photo.height.toFloat()).contains(expected))
            // Horizontal edges may differ by 2% of the photo's width, vertical ones by 2% of its
            // height.
            listOf(marked.left - expected.left, marked.right - expected.right).forEach { assertEquals("$shape: $marked", 0f, it, photo.width * 0.02f) }
            listOf(marked.top - expected.top, marked.bottom - expected.bottom).forEach { assertEquals("$shape: $marked", 0f, it, photo.height * 0.02f) }
        }

        // Re-editing the full-frame shot from its detail page shows the whole watermark on the photo.
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shot).toString()
        // Waits until the archive holds a row for this shot's uri before the detail page is built.
        waitFor { runBlocking { PhotoWatermarkArchive.find(app, uri) } != null }
        val detail = Robolectric.buildActivity(PhotoDetailActivity::class.java, PhotoDetailActivity.createDetailIntent(app, uri)).setup().get()
        waitFor { detail.findViewById<View>(ViewIds.llEdit)!!.visibility == View.VISIBLE }
        val editor = detail.openFrom(detail.findViewById(ViewIds.llEdit)!!, EditPhotoActivity::class.java)
        PhotoEditorsTest().until { (editor.watermarkView?.width ?: 0) > 0 }
        val view = editor.watermarkView!!
        val canvas = editor.photoLayout
        // The editor's canvas comes out 4:3 for the full-frame shot, and the watermark view must
        // lie within its height.
        assertEquals(4f / 3, canvas.height.toFloat() / canvas.width, 0.01f)
        assertTrue("${view.top}..${view.bottom} in ${canvas.height}", view.top >= 0 && view.bottom <= canvas.height)
    }

    @Test
    fun landscapeChosenInSettingsTurnsTheNextPhotoAsALandscapeCapture() {
        val (controller, fragment) = open()
        // The portrait watermark's width and height, kept to build the expected turned box.
        val portrait = fragment.watermarkView!!.let { RectF(0f, 0f, it.width.toFloat(), it.height.toFloat()) }
        val settings = fragment.settings()
        settings.openFrom(settings.requireViewById(ViewIds.watermarkDirection), WatermarkDirectionActivity::class.java)
            .requireViewById<View>(ViewIds.landscapeRow).performClick()
        // Back on the camera screen.
        controller.pause().resume()
        // pause then resume stands for coming back from settings; the fragment must then report
        // LANDSCAPE.
        assertEquals(WatermarkPositionPolicy.OrientationMode.LANDSCAPE, fragment.currentOrientationMode)
        // The preview turns the whole (portrait-tall) watermark on its side into the top-left corner,
        // grown by the preview's height over its width: across the long edge it spans the share it
        // spanned of the short one.
        shadowOf(Looper.getMainLooper()).idle()
        val view = fragment.watermarkView!!
        val box = (view.parent as WatermarkPreviewLayout).getChildBounds(view)
        val grow = (view.parent as View).height.toFloat() / (view.parent as View).width
        // Width and height swap and both grow. A 300x200 portrait view in a 1080x1440 preview
        // gives grow ≈ 1.333, so the box is 266.7 wide by 400 tall, compared after rounding to
        // whole pixels.
        assertEquals(Rect().also(RectF(0f, 0f, portrait.bottom * grow, portrait.right * grow)::round), Rect().also(box::round))

        val id = fragment.shoot()
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString()
        waitFor { runBlocking { PhotoWatermarkArchive.find(app, uri) } != null }
        val row = JSONObject(runBlocking { PhotoWatermarkArchive.find(app, uri) }!!.json!!)
        // The archive row records the landscape flag and a 270° turn from watermark canvas to
        // media.
        assertEquals(true to 270, row.getBoolean("isHorizontal") to row.getInt("watermarkCanvasToMediaDegrees"))
        // In the photo the watermark's pixels lie in that box, across it: wider than tall, and over half its width.
        val photo = BitmapFactory.decodeFile(gallery.file(id).path)
        // Photo pixels per preview pixel, taken across the width, to carry the preview box onto
        // the photo.
        val scale = photo.width.toFloat() / (view.parent as View).width
        val marked = bounds(photo, ::notFrame)
        assertTrue("$marked in $box", RectF(0f, 0f, box.right * scale, box.bottom * scale).contains(marked))
        // Wider than tall and over half the box's scaled width means the text runs across the box.
        assertTrue("$marked in $box", marked.width() > marked.height() && marked.width() > box.width() * scale / 2)
    }

    @Test
    fun videoSizeChosenInSettingsIsTheRecordersQuality() {
        val (controller, fragment) = open()
        val video = fragment.requireView().findViewById<View>(ViewIds.bottomVideoLayout)!!
        // The first quality of the selector's priority order that appears in UHD, FHD, HD, SD.
        val quality = { fragment.videoCapture!!.output.qualitySelector.getPrioritizedQualities(listOf(Quality.UHD, Quality.FHD, Quality.HD, Quality.SD)).first() }
        video.performClick()
        // HD while nothing has been changed in settings.
        assertEquals(Quality.HD, quality())
        // Back to photo mode, so the later video tap is a new switch into video.
        fragment.requireView().findViewById<View>(ViewIds.bottomCameraLayout)!!.performClick()

        val settings = fragment.settings()
        settings.openFrom(settings.requireViewById(ViewIds.ll_video_resolution), VideoSizeSettingActivity::class.java)
            .requireViewById<View>(ViewIds.veryHighLayout).performClick()
        controller.pause().resume()
        video.performClick()
        // After veryHighLayout is chosen and the screen resumes, the recorder's first quality is
        // FHD.
        assertEquals(Quality.FHD, quality())
    }
}
