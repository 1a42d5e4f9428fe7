package com.braviro.photo.watermark_camera.fragment

import android.Manifest
import app.resources.ViewIds
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Size
import android.view.KeyEvent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.exifinterface.media.ExifInterface
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PlaceTable
import com.braviro.photo.watermark_camera.MainApp
import com.braviro.photo.watermark_camera.activity.MainActivity
import com.braviro.photo.watermark_camera.utils.Config as AppConfig
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.PhotoWatermarkArchive
import com.braviro.photo.watermark_camera.room.AppDatabase
import com.braviro.photo.watermark_camera.utils.StandardSizes
import com.braviro.photo.watermark_camera.utils.WatermarkTextColorScheme
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * The camera screen as MainActivity opens it. No frame comes from the device here: the saved-file
 * callback the shutter hands to ImageCapture receives a JPEG the test writes, and the rest is the app's.
 */
@OptIn(androidx.camera.lifecycle.ExperimentalCameraProviderConfiguration::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone-sized screen: on Robolectric's default 320x470dp one the watermark's rows are squeezed to nothing.
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
class CameraCaptureTest {
    private val app = RuntimeEnvironment.getApplication()
    internal lateinit var gallery: GalleryProvider

    /** MediaStore's images table, in memory: rows by id, each with its file. */
    class GalleryProvider : ContentProvider() {
        val rows = linkedMapOf<Long, ContentValues>()
        private val dir by lazy { File(context!!.cacheDir, "gallery").apply { mkdirs() } }
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/jpeg"
        fun file(id: Long) = File(dir, "$id.jpg")
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val id = rows.size + 1L
            rows[id] = ContentValues(values)
            return ContentUris.withAppendedId(uri, id)
        }
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
            rows[ContentUris.parseId(uri)]?.putAll(values) ?: return 0
            return 1
        }
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int =
            if (rows.remove(ContentUris.parseId(uri)) != null) 1 else 0
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME)
            val id = uri.lastPathSegment?.toLongOrNull()
            return MatrixCursor(columns).apply {
                rows.filterKeys { id == null || it == id }.forEach { (key, row) ->
                    addRow(columns.map { if (it == MediaStore.MediaColumns._ID) key else row.get(it) })
                }
            }
        }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode))
    }

    @Before
    fun setUp() {
        gallery = Robolectric.setupContentProvider(GalleryProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // One back camera on the device; CameraX gets its camera2 backend as the library manifest gives it.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        // What CameraX's camera2 backend reads to bind a preview and a still capture (internal formats:
        // 0x21 JPEG blobs, 0x22 preview surfaces, one small enough for any test screen).
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
            .addOutputSize(0x21, Size(2560, 1920)).addOutputSize(0x22, Size(1440, 1080)).addOutputSize(0x22, Size(320, 240))
            .addOutputSize(ImageFormat.YUV_420_888, Size(1440, 1080)).build())
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        // CameraX's provider and the archive database live for the whole JVM: what earlier tests left
        // (a provider on another application and camera, archive rows for the same gallery ids) goes first.
        runCatching {
            val old = ProcessCameraProvider.getInstance(app).also { f -> waitFor { f.isDone } }.get().shutdownAsync()
            waitFor { old.isDone }
        }
        runCatching { ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig()) }
        java.util.concurrent.Executors.newSingleThreadExecutor().submit { AppDatabase.getInstance(app).clearAllTables() }.get()
    }

    internal fun openCamera(): CameraFragment = open().second

    /** MainActivity with its camera screen, once the watermark view is laid out. */
    internal fun open(): Pair<ActivityController<MainActivity>, CameraFragment> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val fragment = controller.get().supportFragmentManager.fragments.first { it is CameraFragment } as CameraFragment
        waitFor { fragment.watermarkView?.width ?: 0 > 0 }
        return controller to fragment
    }

    internal fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun frame(width: Int, height: Int): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 90, 160)) }
        return File(app.cacheDir, "frame.jpg").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) } }
    }

    /** The shutter's saved-file callback receives a back sensor's frame: landscape pixels, upright by EXIF. */
    internal fun shoot(fragment: CameraFragment) {
        val photo = Ref.ObjectRef<File>().apply { element = frame(2560, 1920) }
        ExifInterface(photo.element).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "${ExifInterface.ORIENTATION_ROTATE_90}"); saveAttributes() }
        fragment.photoSavedCallback(app, fragment.watermarkInfoViewModel.currentInfoData.value, photo).onImageSaved(ImageCapture.OutputFileResults(null))
    }

    internal fun published(count: Int): List<Long> {
        waitFor { gallery.rows.values.count { it.getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 0 } == count }
        return gallery.rows.keys.toList()
    }

    internal fun upright(id: Long): Bitmap {
        val degrees = ExifInterface(gallery.file(id)).rotationDegrees
        return BitmapFactory.decodeFile(gallery.file(id).path).let {
            Bitmap.createBitmap(it, 0, 0, it.width, it.height, android.graphics.Matrix().apply { postRotate(degrees.toFloat()) }, false)
        }
    }

    /** Where the preview showed the watermark, in the pixels of a photo of this width. */
    private fun watermarkRect(fragment: CameraFragment, width: Int): Rect {
        val view = fragment.watermarkView!!
        val scale = width.toFloat() / (view.parent as android.view.View).width
        return Rect((view.left * scale).toInt(), (view.top * scale).toInt(), (view.right * scale).toInt(), (view.bottom * scale).toInt())
    }

    /** Share of the pixels in rect that are not the frame's plain colour. */
    internal fun marked(bitmap: Bitmap, rect: Rect): Float {
        rect.intersect(0, 0, bitmap.width, bitmap.height)
        val pixels = IntArray(rect.width() * rect.height())
        bitmap.getPixels(pixels, 0, rect.width(), rect.left, rect.top, rect.width(), rect.height())
        return pixels.count { Math.abs(Color.red(it) - 40) + Math.abs(Color.green(it) - 90) + Math.abs(Color.blue(it) - 160) > 60 }.toFloat() / pixels.size
    }

    @Test
    fun shutterFrameBecomesOneUprightWatermarkedGalleryJpegWithItsExifAndArchiveRow() {
        MmkvStore.mmkv.encode("defaultSizeIndex", 2)
        val fragment = openCamera()
        val shutterAt = System.currentTimeMillis() / 1000 * 1000
        shoot(fragment)
        val id = published(1).single()
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString()
        waitFor { runBlocking { PhotoWatermarkArchive.find(app, uri) } != null }

        val saved = upright(id)
        val size = StandardSizes.getStandardSizes(null, 0, 0)[2]
        assertEquals(size.width to size.height, saved.width to saved.height)
        // The pixels were turned upright, so the EXIF says so; the capture time is the shutter's.
        val exif = ExifInterface(gallery.file(id))
        assertEquals(ExifInterface.ORIENTATION_NORMAL, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
        val taken = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)!!)!!.time
        assertTrue(taken in shutterAt..System.currentTimeMillis())
        // The watermark is drawn where the preview showed it, and nowhere else.
        val rect = watermarkRect(fragment, saved.width)
        assertTrue(marked(saved, Rect(rect)) > 0.01f)
        assertEquals(0f, marked(saved, Rect(rect.right + 20, 0, saved.width, saved.height)), 0.001f)
        // The archive row for the gallery path holds the watermark as placed in the preview.
        val row = runBlocking { PhotoWatermarkArchive.find(app, uri) }!!
        assertEquals(fragment.watermarkView!!.top.toDouble(), JSONObject(row.json!!).getDouble("yOffset"), 1.0)
        assertEquals(fragment.watermarkInfoViewModel.currentInfoData.value!!.key, JSONObject(row.json!!).getString("watermarkKey"))
    }

    @Test
    @Config(qualifiers = "w400dp-h860dp-xhdpi")
    fun workRecordPhotoHoldsEachShownLineOnARowOfItsOwn() {
        MmkvStore.mmkv.encode("waterMark", WatermarkKeyConfig.workRecord)
        val fragment = openCamera()
        shoot(fragment)
        val saved = upright(published(1).single())
        val view = fragment.watermarkView!!
        val parent = view.parent as android.view.View
        val scale = saved.width.toFloat() / parent.width
        fun at(v: android.view.View) = IntArray(2).also { v.getLocationInWindow(it) }
        val lines = textViews(view).filter { it.isShown && it.text.isNotBlank() }
        assertEquals(7, lines.size)
        // Each line's place in the photo holds its text; the photo's bands of text are the preview's rows.
        for (line in lines) {
            val (x, y) = at(line).zip(at(parent)) { a, b -> ((a - b) * scale).toInt() }
            assertTrue(line.text.toString(), marked(saved, Rect(x, y, x + (line.width * scale).toInt(), y + (line.height * scale).toInt())) > 0.01f)
        }
        val rect = watermarkRect(fragment, saved.width)
        val rows = (rect.top until rect.bottom).map { marked(saved, Rect(rect.left, it, rect.right, it + 1)) > 0f }
        assertEquals(lines.map { at(it)[1] + it.height / 2 }.distinct().size, rows.indices.count { rows[it] && (it == 0 || !rows[it - 1]) })
    }

    /** Pixels in rect within a small distance of colour. */
    private fun near(bitmap: Bitmap, rect: Rect, colour: Int): Int {
        rect.intersect(0, 0, bitmap.width, bitmap.height)
        val pixels = IntArray(rect.width() * rect.height())
        bitmap.getPixels(pixels, 0, rect.width(), rect.left, rect.top, rect.width(), rect.height())
        return pixels.count { Math.abs(Color.red(it) - Color.red(colour)) + Math.abs(Color.green(it) - Color.green(colour)) + Math.abs(Color.blue(it) - Color.blue(colour)) < 60 }
    }

    @Test
    fun textColourSchemeGivesTheSavedWatermarkTextsItsColours() {
        MmkvStore.mmkv.encode("waterMark", WatermarkKeyConfig.workRecord)
        MmkvStore.mmkv.encode("watermarkTextColorScheme_${WatermarkKeyConfig.workRecord}", WatermarkTextColorScheme.DEEP.storageValue)
        val fragment = openCamera()
        shoot(fragment)
        published(1)
        fragment.watermarkInfoViewModel.setTextColorScheme(WatermarkTextColorScheme.BRAND_BLUE)
        shadowOf(Looper.getMainLooper()).idle()
        shoot(fragment)
        val (deep, blue) = published(2).map { upright(it) }
        // Over the photo each scheme's bright palette: 深邃's title #FFB020, 品牌蓝's texts #B9D8F0 (its title's #EAF4FF
        // is the template's white). White edges over the blue frame blend into light blue, so the other photo holds some.
        val deepTitle = Color.rgb(0xFF, 0xB0, 0x20)
        val blueText = Color.rgb(0xB9, 0xD8, 0xF0)
        val rect = watermarkRect(fragment, deep.width)
        assertTrue(near(deep, Rect(rect), deepTitle) > 20 && near(blue, Rect(rect), deepTitle) == 0)
        assertTrue(near(blue, Rect(rect), blueText) > 10 * near(deep, Rect(rect), blueText))
    }

    @Test
    fun appendedPanelTemplateAddsItsPanelBelowThePhotoAtTheChosenSize() {
        MmkvStore.mmkv.encode("defaultSizeIndex", 2)
        MmkvStore.mmkv.encode("waterMark", "cameraParameterStrip")
        val fragment = openCamera()
        shoot(fragment)
        val saved = upright(published(1).single())

        val size = StandardSizes.getStandardSizes(null, 0, 0)[2]
        val view = fragment.watermarkView!!
        val panel = view.height * size.width.toFloat() / (view.parent as android.view.View).width
        assertEquals(size.width, saved.width)
        assertEquals(size.height + panel, saved.height.toFloat(), 2f)
    }

    @Test
    fun keepOriginalsSettingAlsoPublishesTheCleanCopy() {
        MmkvStore.mmkv.encode("saveNoWatermark", true)
        val fragment = openCamera()
        shoot(fragment)
        val ids = published(2)

        val byName = ids.associateBy { gallery.rows[it]!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) }
        // Named as Config gives the app's names: the watermarked photo and its opted-out twin.
        val name = byName.keys.single { AppConfig.isWatermarkImageName(it) }
        assertEquals(setOf(name, name.replaceFirst(AppConfig.imgPrefix, AppConfig.noWatermarkPrefix)), byName.keys)
        val clean = upright(byName.getValue(name.replaceFirst(AppConfig.imgPrefix, AppConfig.noWatermarkPrefix)))
        assertTrue(clean.height > clean.width)
        assertEquals(0f, marked(clean, watermarkRect(fragment, clean.width)), 0.001f)
    }

    @Test
    fun watermarkAddressIsTheLocationStandInsAddressForThePoint() {
        val point = LatLng(39.9092, 116.4040)
        val fix = File(app.cacheDir, "fix.properties").apply { writeText("latitude=${point.latitude}\nlongitude=${point.longitude}\n") }
        System.setProperty("baidu.location.fix", fix.path)
        try {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            MmkvStore.mmkv.encode("privacyPolicy", true)
            (app as MainApp).initializeAfterPrivacyConsent()
            val fragment = openCamera()
            // As MainApp does when the main screen comes to the front.
            fragment.checkLocationPermission({ false }, false)
            val info = fragment.watermarkInfoViewModel.currentInfoData.value!!
            waitFor { !info.location?.value.isNullOrEmpty() }

            val place = PlaceTable.nearest(point)!!
            val shown = texts(fragment.watermarkView!!)
            assertTrue(shown.toString(), shown.any { place.district in it && place.name in it })
        } finally {
            System.clearProperty("baidu.location.fix")
        }
    }

    private fun cameraOpen() = ProcessCameraProvider.getInstance(app).get().availableCameraInfos
        .any { it.cameraState.value?.type == androidx.camera.core.CameraState.Type.OPEN }

    @Test
    fun volumeKeyFiresTheShutterWhileCaptureIsAllowed() {
        val fragment = openCamera()
        waitFor { fragment.canUseHardwareShutter() && cameraOpen() }
        val main = fragment.requireActivity()

        // HardwareShutterPolicy takes the key down and fires on its key up: a capture now runs.
        assertTrue(main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)))
        assertTrue(fragment.canUseHardwareShutter())
        assertTrue(main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)))
        assertFalse(fragment.canUseHardwareShutter())
        // The capture ends here (the camera goes away), not in a later test.
        ProcessCameraProvider.getInstance(app).get().unbindAll()
        waitFor { fragment.canUseHardwareShutter() }
    }

    @Test
    fun shutterPressWhileACaptureRunsIsIgnored() {
        val fragment = openCamera()
        waitFor { fragment.canUseHardwareShutter() && cameraOpen() }
        val shutter = fragment.requireView().findViewById<android.view.View>(ViewIds.ivCapture)!!
        shutter.performClick()
        shutter.performClick()
        // The camera goes away: the captures it holds end in their error callbacks, one toast each.
        ProcessCameraProvider.getInstance(app).get().unbindAll()
        waitFor { fragment.canUseHardwareShutter() }
        assertEquals(1, org.robolectric.shadows.ShadowToast.shownToastCount())
    }
}
