/*
 * Checks the capture size page: on a fresh store the high row is marked, tapping the middle row
 * stores index 2 under "defaultSizeIndex", and a new page then marks the middle row and clears the
 * high one. A row counts as selected when its image view has a background.
 */
package com.braviro.photo.watermark_camera.activity

import android.view.View
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.utils.MmkvStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SizeSettingActivityTest {
    @Test
    fun theHighRowIsTheDefaultAndAChosenSizeIsStoredForTheCamera() {
        MmkvStore.initialize(RuntimeEnvironment.getApplication())
        val page = Robolectric.buildActivity(SizeSettingActivity::class.java).setup().get()
        // Before any choice, only the high row's image has a background, which makes it the
        // default.
        assertNotNull(page.requireViewById<View>(ViewIds.ivHigh).background)

        page.requireViewById<View>(ViewIds.middleLayout).performClick()

        // The camera reads this index when it picks the capture size.
        assertEquals(2, MmkvStore.mmkv.decodeInt("defaultSizeIndex", 1))
        // A fresh page reads the stored index, moving the background to the middle row and
        // clearing it from the high row.
        val next = Robolectric.buildActivity(SizeSettingActivity::class.java).setup().get()
        assertNotNull(next.requireViewById<View>(ViewIds.ivMiddle).background)
        assertNull(next.requireViewById<View>(ViewIds.ivHigh).background)
    }
}
