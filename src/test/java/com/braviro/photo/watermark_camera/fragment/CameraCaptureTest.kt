package com.braviro.photo.watermark_camera.fragment

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.exifinterface.media.ExifInterface
import com.braviro.photo.watermark_camera.activity.MainActivity
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.StandardSizes
import java.io.File
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics

/**
 * The camera screen as MainActivity opens it. No frame comes from the device here: the saved-file
 * callback the shutter hands to ImageCapture receives a JPEG the test writes, and the rest is the app's.
 */
@OptIn(androidx.camera.lifecycle.ExperimentalCameraProviderConfiguration::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraCaptureTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var gallery: GalleryProvider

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
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        runCatching { ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig()) }
    }

    private fun openCamera(): CameraFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = main.supportFragmentManager.fragments.first { it is CameraFragment } as CameraFragment
        waitFor { fragment.watermarkView?.width ?: 0 > 0 }
        return fragment
    }

    private fun waitFor(condition: () -> Boolean) {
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

    @Test
    fun shutterFrameBecomesOneUprightGalleryJpegOfTheChosenSize() {
        MmkvStore.mmkv.encode("defaultSizeIndex", 2)
        val fragment = openCamera()
        val info = fragment.watermarkInfoViewModel.currentInfoData.value

        // A back sensor's frame: landscape pixels, turned upright by its EXIF orientation.
        val photo = Ref.ObjectRef<File>().apply { element = frame(2560, 1920) }
        ExifInterface(photo.element).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "${ExifInterface.ORIENTATION_ROTATE_90}"); saveAttributes() }
        fragment.photoSavedCallback(app, info, photo).onImageSaved(ImageCapture.OutputFileResults(null))
        waitFor { gallery.rows.values.any { it.getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 0 } }

        assertEquals(1, gallery.rows.size)
        val id = gallery.rows.keys.single()
        val file = gallery.file(id)
        val degrees = ExifInterface(file).rotationDegrees
        val saved = BitmapFactory.decodeFile(file.path).let {
            Bitmap.createBitmap(it, 0, 0, it.width, it.height, android.graphics.Matrix().apply { postRotate(degrees.toFloat()) }, false)
        }
        val size = StandardSizes.getStandardSizes(null, 0, 0)[2]
        assertEquals(size.width to size.height, saved.width to saved.height)
    }
}
