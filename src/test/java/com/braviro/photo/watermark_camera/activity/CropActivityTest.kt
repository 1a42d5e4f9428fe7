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
import org.robolectric.annotation.GraphicsMode
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import com.canhub.cropper.CropImageView
import java.io.File

/**
 * The crop screen cuts the chosen rectangle out of the image; the brand picture screen sends a picked
 * photo to it and takes the cropped file back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Idles the main looper until [done], letting the cropper's worker threads run between turns. */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(20) }
        throw AssertionError("timed out")
    }

    /**
     * The cropper's URI load asks EGL10 for the texture limit (no Robolectric shadow: the worker dies
     * with UnsatisfiedLinkError), so the image is handed to the view as a bitmap; the crop, its
     * resize and the save run as in the app.
     */
    @Test
    fun cropScreenCropsTheImageToTheChosenRectangle() {
        MmkvStore.initialize(app)
        val crop = Robolectric.buildActivity(CropActivity::class.java).setup().visible().get()
        val view = crop.requireViewById<CropImageView>(ViewIds.cropImageView)
        view.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.RED)
            for (x in 200 until 400) for (y in 0 until 200) setPixel(x, y, Color.BLUE)
        })
        shadowOf(Looper.getMainLooper()).idle()
        view.cropRect = Rect(180, 40, 300, 100)
        crop.requireViewById<View>(ViewIds.ivOk).performClick()
        waitFor { crop.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        val out = BitmapFactory.decodeFile(shadowOf(crop).resultIntent.getStringExtra(CropActivity.EXTRA_OUTPUT_PATH))
        assertEquals(120 to 60, out.width to out.height)
        assertEquals(Color.RED, out.getPixel(0, 0))
        assertEquals(Color.BLUE, out.getPixel(119, 59))
    }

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
