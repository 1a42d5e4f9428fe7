/*
 * Checks that tapping the 1080P row on the video size screen stores a non-default record mode of
 * 1. It then checks that a newly built size screen reads that mode back, giving a background only
 * to the chosen row's check icon. Finally it checks that the settings screen shows the chosen size
 * as text.
 */
package com.braviro.photo.watermark_camera.activity

import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.RecordModeStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VideoSizeSettingActivityTest {
    @Test
    fun choosing1080pIsStoredAndShownByTheNextPage() {
        // MmkvStore is set up before any screen is built, so the record mode that the click writes
        // is there for the later screens to read.
        MmkvStore.initialize(RuntimeEnvironment.getApplication())
        Robolectric.buildActivity(VideoSizeSettingActivity::class.java).setup().get()
            .requireViewById<android.view.View>(app.resources.ViewIds.veryHighLayout).performClick()

        assertFalse(RecordModeStore.isDefaultMode())
        assertEquals(1, RecordModeStore.getRecordMode())
        // A second, separate activity instance shows that the choice was kept in storage and not
        // only in the first screen's views.
        val next = Robolectric.buildActivity(VideoSizeSettingActivity::class.java).setup().get()
        assertNotNull(next.requireViewById<android.view.View>(app.resources.ViewIds.ivVeryHigh).background)
        assertNull(next.requireViewById<android.view.View>(app.resources.ViewIds.ivHigh).background)
        // The settings row shows the size's text, not its resource id.
        assertEquals("1080P", Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            .requireViewById<android.widget.TextView>(app.resources.ViewIds.tvVideoSize).text.toString())
    }
}
