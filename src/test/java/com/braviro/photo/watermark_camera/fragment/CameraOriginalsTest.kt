package com.braviro.photo.watermark_camera.fragment

import android.content.ContentUris
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.album.AlbumAdapter
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.activity.EditPhotoActivity
import com.braviro.photo.watermark_camera.activity.LocalAlbumActivity
import com.braviro.photo.watermark_camera.activity.PhotoDetailActivity
import com.braviro.photo.watermark_camera.activity.PhotoEditorsTest
import com.braviro.photo.watermark_camera.utils.PermissionUtils
import com.braviro.photo.watermark_camera.utils.PhotoStorage
import com.braviro.photo.watermark_camera.utils.PhotoWatermarkArchive
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Camera photos as the album and the photo editor find them again: each keeps its clean original,
 * its archive row says where the watermark stood. The camera screen and gallery are CameraCaptureTest's.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
class CameraOriginalsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val camera = CameraCaptureTest()

    @Before
    fun setUp() {
        camera.setUp()
        shadowOf(app).grantPermissions(*PermissionUtils.getRequiredPermissions(app))
    }

    /** As PhotoEditorsTest waits: the editor lays out through delayed posts, so the clock moves too. */
    private fun until(condition: () -> Boolean) = PhotoEditorsTest().until(condition)

    /** The last row of the upright photo where the watermark's text is drawn (its date title), as a share of its height. */
    private fun titleRow(bitmap: Bitmap): Float =
        (0 until bitmap.height).last { camera.marked(bitmap, Rect(0, it, bitmap.width, it + 1)) > 0.01f }.toFloat() / bitmap.height

    /** One shot, through to its archive row, which the camera writes last. */
    private fun shoot(fragment: CameraFragment, count: Int): Long {
        camera.shoot(fragment)
        val id = camera.published(count).last()
        camera.waitFor { runBlocking { PhotoWatermarkArchive.find(app, "content://media/external/images/media/$id") } != null }
        return id
    }

    @Test
    fun cameraPhotosAreTheAppsOwnInTheAlbumAndReEditOnTheirCleanOriginals() {
        val fragment = camera.openCamera()
        val shots = listOf(shoot(fragment, 1), shoot(fragment, 2))
        // A photo of another app beside them.
        val other = camera.gallery.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "other.jpg")
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        })
        camera.gallery.file(ContentUris.parseId(other)).outputStream().use { camera.upright(shots.first()).compress(Bitmap.CompressFormat.JPEG, 90, it) }

        // The camera's album button; the app-photo filter ("只看本应用照片") lists both shots.
        fragment.requireView().findViewById<View>(ViewIds.llAlbum)!!.performClick()
        val album = Robolectric.buildActivity(LocalAlbumActivity::class.java, shadowOf(fragment.requireActivity()).nextStartedActivity).setup().get()
        val adapter = album.findViewById<RecyclerView>(ViewIds.recyclerView)!!.adapter as AlbumAdapter
        val media = { (0 until adapter.itemCount).mapNotNull { adapter.getImageInfo(it) } }
        camera.waitFor { media().size == 3 }
        album.findViewById<View>(ViewIds.appPhotoFilterButton)!!.performClick()
        val listed = media()
        assertEquals(shots.toSet(), listed.map { ContentUris.parseId(Uri.parse(it.path)) }.toSet())

        // Each shot's detail page offers Edit, on an original of its own.
        val edits = listed.map { info ->
            val position = (0 until adapter.itemCount).first { adapter.getImageInfo(it) == info }
            val item = adapter.onCreateViewHolder(FrameLayout(album), adapter.getItemViewType(position))
            adapter.onBindViewHolder(item, position)
            item.itemView.performClick()
            val detail = Robolectric.buildActivity(PhotoDetailActivity::class.java, shadowOf(album).nextStartedActivity).setup().get()
            camera.waitFor { detail.findViewById<View>(ViewIds.llEdit)!!.visibility == View.VISIBLE }
            detail.findViewById<View>(ViewIds.llEdit)!!.performClick()
            ContentUris.parseId(Uri.parse(info.path)) to shadowOf(detail).nextStartedActivity
        }.toMap()
        val origins = edits.values.map { File(it.getStringExtra("originFilePath")!!) }
        assertNotEquals(origins[0], origins[1])
        origins.forEach { assertTrue(it.isFile && it.parentFile == PhotoStorage.getPicturesDir(app)) }

        // The re-edit starts from the clean original and puts the watermark where the camera drew it.
        val shot = shots.first()
        val editor = Robolectric.buildActivity(EditPhotoActivity::class.java, edits.getValue(shot)).setup().get()
        until { (editor.watermarkView?.width ?: 0) > 0 }
        val original = BitmapFactory.decodeFile(editor.originFilePath)
        assertEquals(0f, camera.marked(original, Rect(0, 0, original.width, original.height)), 0.001f)
        editor.findViewById<View>(ViewIds.saveLayout)!!.performClick()
        until { editor.isFinishing }
        val reEdited = camera.gallery.rows.keys.single { it !in shots && it != ContentUris.parseId(other) }
        assertEquals(titleRow(camera.upright(shot)), titleRow(camera.upright(reEdited)), 0.01f)
    }
}
