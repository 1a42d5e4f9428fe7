/*
 * Checks the view bindings in two ways. Real layouts are inflated and no public instance field may
 * be left null. Hand-built view trees are passed to bind, to see that views are matched by id and
 * that a missing required view raises a NullPointerException naming its resource. Tests that need
 * packaged resources call assumeResources first, so they are skipped, not failed, when an id has
 * no resource name.
 */
package app.binding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.resources.LayoutRes
import app.resources.StyleRes
import app.resources.ViewIds
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Modifier

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    private val context = RuntimeEnvironment.getApplication()

    /** The layouts and ids come with res/ (public.xml pins the app.resources numbers). */
    private fun assumeResources(vararg ids: Int) =
        ids.forEach { assumeTrue(runCatching { context.resources.getResourceName(it) }.isSuccess) }

    private fun assertEveryFieldSet(binding: ViewBinding) {
        // Reflection over the public fields with the static ones dropped; a null field fails with
        // the binding's class and field name as the message.
        binding.javaClass.fields.filter { !Modifier.isStatic(it.modifiers) }
            .forEach { assertNotNull(binding.javaClass.simpleName + "." + it.name, it.get(binding)) }
    }

    @Test
    fun screenDialogTemplateAndListItemInflateWithEveryViewFound() {
        assumeResources(LayoutRes.activity_setting, LayoutRes.dialog_fragment_color_picker,
            LayoutRes.watermark_time_address_layout, LayoutRes.item_local_album, StyleRes.Theme_WatermarkCamera)
        val inflater = LayoutInflater.from(ContextThemeWrapper(context, StyleRes.Theme_WatermarkCamera))
        // Only the list item is inflated with attachToRoot true into this parent; the others are
        // inflated detached.
        val list = FrameLayout(context)
        listOf(
            SettingBinding.inflate(inflater),
            DialogFragmentColorPickerBinding.inflate(inflater, null, false),
            TimeAddressWatermarkBinding.inflate(inflater, null, false),
            LocalAlbumItemBinding.inflate(inflater, list, true),
        ).forEach(::assertEveryFieldSet)
    }

    @Test
    fun bindFindsTheViewsByIdUnderTheirFieldNames() {
        val root = LinearLayout(context)
        val day = TextView(context).apply { id = ViewIds.tvDay }
        val month = TextView(context).apply { id = ViewIds.tvMonth }
        root.addView(day)
        root.addView(month)

        // bind only looks the ids up in the tree it is given, so a LinearLayout holding two
        // TextViews with those ids is enough here.
        val binding = CalendarBinding.bind(root)
        assertSame(root, binding.root)
        assertSame(day, binding.day)
        assertSame(month, binding.month)
    }

    @Test
    fun aLayoutWithoutARequiredViewThrowsNamingItsId() {
        // The resource name of tvMonth must exist, because the error message is expected to end
        // with it.
        assumeResources(ViewIds.tvMonth)
        val root = LinearLayout(context)
        root.addView(TextView(context).apply { id = ViewIds.tvDay })

        val error = assertThrows(NullPointerException::class.java) { CalendarBinding.bind(root) }
        assertTrue(error.message!!, error.message!!.startsWith("Missing required view with ID: ") &&
            error.message!!.endsWith("id/tvMonth"))
    }
}
