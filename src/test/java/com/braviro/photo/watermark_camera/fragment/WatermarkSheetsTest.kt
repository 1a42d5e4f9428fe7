package com.braviro.photo.watermark_camera.fragment

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import app.watermark.view.WatermarkView2
import watermark.WatermarkItemView
import com.braviro.photo.watermark_camera.utils.WatermarkTextColorScheme
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowToast
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.activity.MainActivity
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.utils.WatermarkExporter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WatermarkSheetsTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun camera(): CameraFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return main.supportFragmentManager.fragments.first { it is CameraFragment } as CameraFragment
    }

    private fun openList(camera: CameraFragment): WatermarkListDialogFragment {
        camera.requireView().findViewById<View>(ViewIds.llWatermark)!!.performClick()
        idle()
        return camera.childFragmentManager.fragments.first { it is WatermarkListDialogFragment } as WatermarkListDialogFragment
    }

    private fun watermarkView(camera: CameraFragment): WatermarkView2 =
        camera.requireView().findViewById<ViewGroup>(ViewIds.cameraLayout)!!.children.filterIsInstance<WatermarkView2>().single()

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }

    /** Taps the camera's watermark, which opens the settings sheet. */
    private fun openSettings(camera: CameraFragment): WatermarkSettingDialogFragment {
        watermarkView(camera).dispatchClick()
        idle()
        return camera.childFragmentManager.fragments.last { it is WatermarkSettingDialogFragment } as WatermarkSettingDialogFragment
    }

    private fun row(sheet: WatermarkSettingDialogFragment, name: String): WatermarkItemView =
        sheet.binding.contentLayout.children.filterIsInstance<WatermarkItemView>().first { it.currentItemInfo().name == name }

    private fun withTemplate(key: String): CameraFragment = camera().also {
        it.watermarkInfoViewModel.applyWatermark(it.requireActivity(), key); idle()
    }

    @Test
    fun anEditedTitleReachesTheWatermarkAndSurvivesANewCameraScreen() {
        val camera = withTemplate(WatermarkKeyConfig.workRecord)
        val settings = openSettings(camera)
        row(settings, "工程名称").findViewById<View>(ViewIds.contentLayout)!!.performClick()
        idle()
        val edit = settings.childFragmentManager.fragments.first { it is EditWatermarkDialogFragment } as EditWatermarkDialogFragment
        edit.binding.inputField.setText("东区三号楼")
        edit.binding.completeButton.performClick()
        idle()
        assertTrue(texts(watermarkView(camera)).any { "东区三号楼" in it })
        assertTrue(texts(watermarkView(camera())).any { "东区三号楼" in it })
    }

    @Test
    fun theAltitudeRowSwitchReachesTheWatermarkAndIsKept() {
        val camera = withTemplate(WatermarkKeyConfig.workRecord)
        val shown = camera.watermarkInfoViewModel.currentInfoData.value!!.altitude!!.isShow
        row(openSettings(camera), "海拔").findViewById<View>(ViewIds.checkBoxLayout)!!.performClick()
        idle()
        assertEquals(!shown, camera.watermarkInfoViewModel.currentInfoData.value!!.altitude!!.isShow)
        assertEquals(!shown, camera().watermarkInfoViewModel.currentInfoData.value!!.altitude!!.isShow)
    }

    @Test
    fun anEmptyFieldNameIsRefusedWithItsMessage() {
        val camera = withTemplate(WatermarkKeyConfig.workRecord)
        val settings = openSettings(camera)
        row(settings, "工程名称").findViewById<View>(ViewIds.contentLayout)!!.performClick()
        idle()
        val edit = settings.childFragmentManager.fragments.first { it is EditWatermarkDialogFragment } as EditWatermarkDialogFragment
        edit.binding.editNameText.performClick()
        idle()
        val name = edit.parentFragmentManager.fragments.first { it is EditWatermarkNameDialogFragment } as EditWatermarkNameDialogFragment
        name.binding.nameInput.setText(" ")
        name.binding.completeButton.performClick()
        idle()
        assertEquals("请输入标题", ShadowToast.getLatestToast().view!!.findViewById<TextView>(ViewIds.toast_text)!!.text.toString())
        assertTrue(name.isAdded)
        assertEquals("工程名称", row(settings, "工程名称").currentItemInfo().name)
    }

    @Test
    fun searchFindsATemplateByAWordOfItsName() {
        val sheet = openList(camera())
        sheet.binding.searchInput.setText("考勤")
        idle()
        val grid = sheet.binding.searchResults
        grid.measure(0, 0); grid.layout(0, 0, 1080, 4000)
        val names = grid.children.map { it.contentDescription.toString() }.toList()
        assertTrue(names.isNotEmpty() && names.all { "考勤" in it })
        assertTrue("考勤打卡水印（绿色）" in names)
    }

    @Test
    fun aStitchLayoutChosenInItsSheetIsTheOneTheCameraUses() {
        val camera = camera()
        val root = camera.requireView()
        root.findViewById<View>(ViewIds.stitchModeEntry)!!.performClick()
        root.findViewById<View>(ViewIds.stitchLayoutEntry)!!.performClick()
        idle()
        val sheet = camera.childFragmentManager.fragments.first { it is StitchLayoutDialogFragment } as StitchLayoutDialogFragment
        val before = root.findViewById<TextView>(ViewIds.tvStitchFinish)!!.text.toString()
        sheet.binding.btnIncrease.performClick()
        idle()
        val target = before.substringAfter('/').removeSuffix(")").toInt() + 1
        assertEquals("完成(0/$target)", root.findViewById<TextView>(ViewIds.tvStitchFinish)!!.text.toString())
    }

    @Test
    fun aTextColourChosenInTheSettingsSheetIsKept() {
        val camera = withTemplate(WatermarkKeyConfig.workRecord)
        val deep = WatermarkTextColorScheme.DEEP
        val group = openSettings(camera).binding.colorListLayout.getChildAt(0) as ViewGroup
        group.children.first { it.contentDescription == deep.displayName }.performClick()
        idle()
        assertEquals(deep.storageValue, camera.watermarkInfoViewModel.currentInfoData.value!!.textColorScheme)
        assertEquals(deep.storageValue, camera().watermarkInfoViewModel.currentInfoData.value!!.textColorScheme)
    }

    @Test
    fun choosingATemplateChangesTheCameraWatermarkAndListsItFirstAmongRecents() {
        val camera = camera()
        val sheet = openList(camera)
        val page = sheet.childFragmentManager.fragments.first { it is WatermarkListFragment } as WatermarkListFragment
        val position = page.watermarkList.indexOfFirst { it.watermarkKey == WatermarkKeyConfig.workRecord }
        val grid = page.binding.recyclerView
        grid.scrollToPosition(position); grid.measure(0, 0); grid.layout(0, 0, 1080, 4000)
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
        assertEquals(WatermarkKeyConfig.workRecord, camera.watermarkInfoViewModel.currentInfoData.value?.key)
        assertEquals(WatermarkKeyConfig.workRecord, WatermarkExporter.getRecentKeys(camera.requireContext()).first())
    }
}
