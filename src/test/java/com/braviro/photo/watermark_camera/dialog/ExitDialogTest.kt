/*
 * Shows ExitDialog twice on a plain activity and counts confirm callbacks. Cancel closes the
 * dialog without calling back, while confirm calls back once and closes. The test skips itself
 * when the dialog's layout or style cannot be resolved.
 */
package com.braviro.photo.watermark_camera.dialog

import android.app.Activity
import app.resources.LayoutRes
import app.resources.StyleRes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExitDialogTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** The layout and the dialog style come with res/ (public.xml pins the app.resources numbers). */
    private fun assumeResources() = listOf(LayoutRes.dialog_exit, StyleRes.dialog_policy)
        .forEach { assumeTrue(runCatching { activity.resources.getResourceName(it) }.isSuccess) }

    @Test
    fun backExitConfirmFinishesOnlyFromConfirm() {
        assumeResources()
        // Both dialogs share exits, so the final count of 1 shows that only the confirmed one
        // fired.
        var exits = 0
        val cancelled = ExitDialog(activity) { exits++ }.apply { show() }
        cancelled.binding.cancelButton.performClick()
        assertEquals(0, exits)
        assertFalse(cancelled.isShowing)

        val confirmed = ExitDialog(activity) { exits++ }.apply { show() }
        confirmed.binding.confirmButton.performClick()
        assertEquals(1, exits)
        assertFalse(confirmed.isShowing)
    }
}
