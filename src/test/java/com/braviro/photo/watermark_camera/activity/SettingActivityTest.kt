/*
 * Checks each settings screen by where its choice ends up: MmkvStore keys, Config fields,
 * MediaDirectoryProvider paths or LogoConfigStore. Where it can, a test also shows that a freshly
 * built page reads the value back. open() taps a row on SettingActivity, asserts that the started
 * intent names the expected activity class, then builds that activity from the same intent.
 * MmkvStore is initialized before every test because several assertions read MmkvStore.mmkv
 * directly.
 */
package com.braviro.photo.watermark_camera.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.dialog.ConfirmPhotoKeepDialog
import com.braviro.photo.watermark_camera.saveScreen
import com.braviro.photo.watermark_camera.utils.Config
import com.braviro.photo.watermark_camera.utils.LogoConfigStore
import com.braviro.photo.watermark_camera.utils.MediaDirectoryProvider
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.SaveMediaType
import com.braviro.photo.watermark_camera.utils.WatermarkPositionPolicy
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
import org.robolectric.shadows.ShadowDialog

/** Each setting chosen from the settings page is stored where the code that uses it reads it. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = MmkvStore.initialize(app)

    /**
     * setup() takes the activity through create, start and resume, so its views exist and show
     * stored values.
     */
    private fun setting() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /** Taps a row of the settings page and opens the screen it starts. */
    private fun <T : Activity> open(row: Int, type: Class<T>): T {
        val page = setting()
        page.requireViewById<View>(row).performClick()
        val next = shadowOf(page).nextStartedActivity
        // Comparing class names fails early, with both names in the message, if the row starts a
        // different screen.
        assertEquals(type.name, next.component!!.className)
        return Robolectric.buildActivity(type, next).setup().get()
    }

    /**
     * Runs every task queued on the main looper up to the current fake time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @RobolectricConfig(qualifiers = "w360dp-h780dp-hdpi")
    fun saveWithoutWatermarkIsStoredForTheCameraAndShownByANewPage() {
        // Captures the page's decor view under the name "settings"; nothing in the test checks the
        // capture.
        val page = setting().also { saveScreen("settings", it.window.decorView) }
        page.requireViewById<CompoundButton>(ViewIds.saveNoWatermark).performClick()

        // The key is read with default false, so true can only come from the click writing it.
        assertTrue(MmkvStore.mmkv.decodeBool("saveNoWatermark", false))
        // A page built after the click shows the switch checked, so the page reads its state from
        // storage.
        assertTrue(setting().requireViewById<CompoundButton>(ViewIds.saveNoWatermark).isChecked)
    }

    @Test
    fun keepCountAppliesOnlyAfterConfirmAndIsReadBackAtStart() {
        val keep = open(ViewIds.ll_photo_keep_setting, PhotoKeepSettingActivity::class.java)
        keep.requireViewById<View>(ViewIds.itemKeep500).performClick()
        val dialog = ShadowDialog.getLatestDialog() as ConfirmPhotoKeepDialog
        // Tapping the 500 row only opens the dialog; Config.maxPhotoNumber still holds
        // Int.MAX_VALUE until the user confirms.
        assertEquals(Int.MAX_VALUE, Config.maxPhotoNumber)
        dialog.findViewById<View>(ViewIds.btn_confirm)!!.performClick()
        // Runs anything the confirm posted before the value is checked.
        idle()

        assertEquals(500, Config.maxPhotoNumber)
        // Resets the in-memory field before reloading it, so the 500 checked next can only come
        // from storage.
        Config.maxPhotoNumber = Int.MAX_VALUE
        Config.loadMaxPhotoNumber()
        assertEquals(500, Config.maxPhotoNumber)
    }

    @Test
    fun directionIsStoredAndShownByANewSettingsPage() {
        val page = open(ViewIds.watermarkDirection, WatermarkDirectionActivity::class.java)
        page.requireViewById<View>(ViewIds.landscapeRow).performClick()

        // The direction is stored under "captureWatermarkDirection" as a name that
        // Direction.fromName maps back to the enum.
        assertEquals(WatermarkPositionPolicy.Direction.LANDSCAPE,
            WatermarkPositionPolicy.Direction.fromName(MmkvStore.mmkv.decodeString("captureWatermarkDirection", null)))
        // A new settings page shows the stored direction's label.
        assertEquals(WatermarkPositionPolicy.Direction.LANDSCAPE.label,
            setting().requireViewById<TextView>(ViewIds.watermarkDirectionValue).text.toString())
    }

    @Test
    fun pickedFolderBecomesTheNextPhotoSaveDirectory() {
        val page = open(ViewIds.ll_save_path, SavePathSettingActivity::class.java)
        page.requireViewById<View>(ViewIds.photoPathLayout).performClick()
        val picker = shadowOf(page).nextStartedActivityForResult
        // A tree URI on the external-storage provider with document id primary:Pictures/Trip, the
        // kind the system folder picker returns.
        val tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Pictures/Trip")
        // Delivers the result to the page's own picker request with RESULT_OK, as if the user had
        // picked that folder.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree))

        // The stored path drops the primary: prefix and keeps Pictures/Trip, and buildFilePath
        // appends the file name to it.
        assertEquals("Pictures/Trip", MediaDirectoryProvider.getSavePath(SaveMediaType.PHOTO))
        assertTrue(MediaDirectoryProvider.buildFilePath(SaveMediaType.PHOTO, "a.jpg").endsWith("Pictures/Trip/a.jpg"))
        // The shown path prefixes the relative folder with the page's label for primary storage.
        assertEquals("内部存储/Pictures/Trip", page.requireViewById<TextView>(ViewIds.photoPath).text.toString())
    }

    @Test
    fun folderOutsideTheAllowedRootsIsRefused() {
        // Read before the pick so the refused choice can be shown to leave it unchanged.
        val before = MediaDirectoryProvider.getSavePath(SaveMediaType.PHOTO)
        val page = open(ViewIds.ll_save_path, SavePathSettingActivity::class.java)
        page.requireViewById<View>(ViewIds.photoPathLayout).performClick()
        val picker = shadowOf(page).nextStartedActivityForResult
        // primary:Download is outside the allowed roots, so the stored photo path must stay the
        // same.
        val tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Download")
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree))

        assertEquals(before, MediaDirectoryProvider.getSavePath(SaveMediaType.PHOTO))
    }

    @Test
    fun customLogoTextsReachTheLogoWatermark() {
        val page = open(ViewIds.ll_official_watermark, WatermarkLogoActivity::class.java)
        // Selects style index 6 directly rather than through a view tap.
        page.onLogoSelected(6)
        page.requireViewById<EditText>(ViewIds.etCustomTitle).setText("工地日报")
        page.requireViewById<EditText>(ViewIds.etCustomFooter).setText("一号楼")

        // No save button is tapped, so the texts reach LogoConfigStore as the fields change.
        val logo = LogoConfigStore.getLogo()!!
        assertEquals(6, logo.styleIndex)
        assertEquals("工地日报", logo.customTitle)
        assertEquals("一号楼", logo.customFooter)
        // A new logo page shows the stored title, so the page reads it back on start.
        val next = Robolectric.buildActivity(WatermarkLogoActivity::class.java).setup().get()
        assertEquals("工地日报", next.requireViewById<EditText>(ViewIds.etCustomTitle).text.toString())
    }
}
