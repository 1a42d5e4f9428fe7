package com.braviro.photo.watermark_camera

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.activity.MainActivity
import com.braviro.photo.watermark_camera.activity.SplashActivity
import com.braviro.photo.watermark_camera.dialog.ExitDialog
import com.braviro.photo.watermark_camera.dialog.PrivacyPolicyDialog
import com.braviro.photo.watermark_camera.dialog.ToSettingDialog
import com.braviro.photo.watermark_camera.fragment.CameraFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Draws [view] as target/screens/[name].png (under native graphics) and prints its name; other tests save their screens here too. */
internal fun saveScreen(name: String, view: View): Bitmap {
    val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("screen: $name -> $file")
    return bitmap
}

/**
 * Starts the app as Android does: MainApp, the launcher activity from its launcher intent, the consent
 * dialog accepted, then the hand-over to the main screen, whose back key asks with the exit dialog. Each screen it passes is saved as a PNG under
 * target/screens (through [saveScreen]) and its name printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-hdpi")
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The saved screen's pixel beside the button's text: the confirm button's own blue, the other button the dialog's white. */
    private fun assertDialogButtons(screen: Bitmap, root: View, confirmId: Int, otherId: Int) {
        fun backgroundAt(id: Int): Int {
            val button = root.findViewById<View>(id)!!
            val at = IntArray(2).also { button.getLocationInWindow(it) }
            return screen.getPixel(at[0] + button.width / 10, at[1] + button.height / 2)
        }
        assertEquals(0xFF1844F5.toInt(), backgroundAt(confirmId))
        assertEquals(Color.WHITE, backgroundAt(otherId))
    }

    @Test
    fun firstStartAsksConsentThenOpensTheCamera() {
        assertTrue(app is MainApp)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        saveScreen("splash", splash.window.decorView)

        val consent = ShadowDialog.getLatestDialog() as PrivacyPolicyDialog
        assertDialogButtons(saveScreen("consent", consent.window!!.decorView), consent.window!!.decorView, ViewIds.btn_agree, ViewIds.btn_disagree)
        consent.findViewById<View>(ViewIds.btn_agree)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10))

        val next: Intent = shadowOf(splash).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(main.supportFragmentManager.fragments.firstOrNull { it is CameraFragment })
        saveScreen("main", main.window.decorView)

        // The camera permission is not granted here: the screen asks to open the settings.
        val toSetting = ShadowDialog.getLatestDialog() as ToSettingDialog
        assertDialogButtons(saveScreen("to_setting", toSetting.window!!.decorView), toSetting.window!!.decorView, ViewIds.btn_confirm, ViewIds.btn_cancel)
        toSetting.binding.btnCancel.performClick()
        @Suppress("DEPRECATION") main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val exit = ShadowDialog.getLatestDialog() as ExitDialog
        assertDialogButtons(saveScreen("exit", exit.window!!.decorView), exit.window!!.decorView, ViewIds.btn_confirm, ViewIds.btn_cancel)
    }
}
