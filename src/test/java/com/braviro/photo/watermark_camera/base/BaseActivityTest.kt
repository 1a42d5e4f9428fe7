/*
 * Sets the system font scale to 2 and checks that a BaseActivity that is only built, not yet
 * created, still reports a font scale of 1 in its configuration.
 */
package com.braviro.photo.watermark_camera.base

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    @Test
    fun screensIgnoreTheSystemFontScale() {
        RuntimeEnvironment.setFontScale(2f)
        val activity = Robolectric.buildActivity(BaseActivity::class.java).get()
        assertEquals(1f, activity.resources.configuration.fontScale)
    }
}
