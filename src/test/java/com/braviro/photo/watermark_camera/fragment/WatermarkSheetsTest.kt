package com.braviro.photo.watermark_camera.fragment

import android.os.Looper
import android.view.View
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
