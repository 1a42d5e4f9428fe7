package com.braviro.photo.watermark_camera

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.activity.MainActivity
import com.braviro.photo.watermark_camera.activity.SplashActivity
import com.braviro.photo.watermark_camera.dialog.PrivacyPolicyDialog
import com.braviro.photo.watermark_camera.fragment.CameraFragment
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app as Android does: MainApp, the launcher activity from its launcher intent, the consent
 * dialog accepted, then the hand-over to the main screen. Each screen it passes is saved as a PNG under
 * target/screens and its name printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun save(name: String, view: View) {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $name -> $file")
    }

    @Test
    fun firstStartAsksConsentThenOpensTheCamera() {
        assertTrue(app is MainApp)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        save("splash", splash.window.decorView)

        val consent = ShadowDialog.getLatestDialog() as PrivacyPolicyDialog
        save("consent", consent.window!!.decorView)
        consent.findViewById<View>(ViewIds.btn_agree)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10))

        val next: Intent = shadowOf(splash).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(main.supportFragmentManager.fragments.firstOrNull { it is CameraFragment })
        save("main", main.window.decorView)
    }
}
