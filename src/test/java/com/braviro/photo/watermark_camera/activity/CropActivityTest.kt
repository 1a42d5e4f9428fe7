package com.braviro.photo.watermark_camera.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.utils.MmkvStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The brand picture screen sends a picked photo to the crop screen and takes the cropped file back.
 * (The crop itself is not run here: the cropper asks EGL for the texture limit and writes through a
 * FileDescriptor that Robolectric on Java 17 cannot open; see the report.)
 */
@RunWith(RobolectricTestRunner::class)
class CropActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    @Test
    fun pickedPhotoGoesToTheCropScreenAndTheCroppedFileIsUsed() {
        MmkvStore.initialize(app)
        val source = File(app.cacheDir, "brand.png").apply { writeBytes(byteArrayOf(1)) }
        val cropped = File(app.filesDir, "pingpai_cropped.png").apply { writeBytes(byteArrayOf(2)) }
        val controller = Robolectric.buildActivity(PinPaiTuActivity::class.java,
            Intent().putExtra("path", "")).setup()
        val brand = controller.get()
        brand.requireViewById<View>(ViewIds.changePic).performClick()
        val album = shadowOf(brand).nextStartedActivityForResult
        shadowOf(brand).receiveResult(album.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(source)).putExtra("selected_image_path", source.path))

        val cropRequest = shadowOf(brand).nextStartedActivityForResult
        assertEquals(CropActivity::class.java.name, cropRequest.intent.component!!.className)
        assertEquals(CropActivity.getRequestCode(), cropRequest.requestCode)
        assertEquals(Uri.fromFile(source), cropRequest.intent.getParcelableExtra<Uri>("data"))
        shadowOf(brand).receiveResult(cropRequest.intent, Activity.RESULT_OK,
            Intent().putExtra(CropActivity.EXTRA_OUTPUT_PATH, cropped.path))
        val state = android.os.Bundle().also { controller.saveInstanceState(it) }
        assertEquals(cropped.absolutePath, state.getString("path"))
        assertEquals(View.GONE, brand.requireViewById<View>(ViewIds.emptyLayout).visibility)
    }
}
