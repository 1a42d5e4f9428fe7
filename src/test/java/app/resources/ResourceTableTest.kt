/*
 * Ties the pinned resource id tables to the resources the build produced and to the layouts the
 * bindings read. The first test walks every field of each table by reflection, reads its static
 * int and asks the resource table for that id's type and entry name. The second inflates four
 * layouts with the app theme and checks each root, and each looked-up view, against its expected
 * view class.
 */
package app.resources

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceTableTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Every id the tables hold names the resource of that name and type in the table aapt built. */
    @Test
    fun pinnedIdsNameTheResourcesAaptBuilt() {
        val res = context.resources
        val tables = mapOf(
            LayoutRes::class.java to "layout", ViewIds::class.java to "id", StringRes::class.java to "string",
            ColorRes::class.java to "color", DimenRes::class.java to "dimen", StyleRes::class.java to "style",
            MipmapRes::class.java to "mipmap", ArrayRes::class.java to "raw"
        )
        // Entry names may contain dots, which field names cannot hold, so each dot is compared as
        // an underscore.
        for ((table, type) in tables) for (field in table.fields) {
            val id = field.getInt(null)
            // Each assertion carries the field name as its message; the table's class sets the
            // expected type, so ArrayRes fields must name raw resources.
            assertEquals(field.name, type, res.getResourceTypeName(id))
            assertEquals(field.name, res.getResourceEntryName(id).replace('.', '_'))
        }
        // Drawables are checked for this one entry only, and the splash layout id must equal the
        // generated R value.
        assertEquals("custom_blue_button_bg", res.getResourceEntryName(DrawableRes.custom_blue_button_bg))
        assertEquals(com.braviro.photo.watermark_camera.R.layout.activity_splash, LayoutRes.activity_splash)
    }

    /** An activity, a dialog, a watermark template and a list item hold every view their bindings look up. */
    @Test
    fun layoutsHoldTheViewsTheirBindingsLookUp() {
        val inflater = LayoutInflater.from(ContextThemeWrapper(context, StyleRes.Theme_WatermarkCamera))
        val iv = ImageView::class.java; val tv = TextView::class.java; val ll = LinearLayout::class.java; val fl = FrameLayout::class.java
        val layouts = listOf(
            Triple(LayoutRes.activity_size_setting, ll, mapOf(ViewIds.closeLayout to fl, ViewIds.highLayout to ll, ViewIds.ivHigh to iv,
                ViewIds.ivMiddle to iv, ViewIds.ivVeryHigh to iv, ViewIds.middleLayout to ll, ViewIds.tvHigh to tv, ViewIds.tvHighTitle to tv,
                ViewIds.tvMiddle to tv, ViewIds.tvMiddleTitle to tv, ViewIds.tvVeryHigh to tv, ViewIds.tvVeryHighTitle to tv, ViewIds.veryHighLayout to ll)),
            Triple(LayoutRes.dialog_exit, ll, mapOf(ViewIds.btn_cancel to tv, ViewIds.btn_confirm to tv, ViewIds.tv_content to tv, ViewIds.tv_title to tv)),
            Triple(LayoutRes.watermark_time_address_layout, ll, mapOf(ViewIds.contentLayout to ll, ViewIds.ivTop to iv, ViewIds.line to View::class.java,
                ViewIds.topLayout to ll, ViewIds.tvAddress to tv, ViewIds.tvDate to tv, ViewIds.tvOnlyWeather to tv, ViewIds.tvTime to tv,
                ViewIds.tvWeather to tv, ViewIds.tvWeek to tv)),
            Triple(LayoutRes.item_local_album, fl, mapOf(ViewIds.ivThumb to iv, ViewIds.selectionTouchTarget to fl, ViewIds.tvSelectionNumber to tv,
                ViewIds.tvVideo to tv, ViewIds.videoDisabledOverlay to View::class.java))
        )
        for ((layout, rootClass, views) in layouts) {
            // Inflated against a parent so its layout parameters are read, but not attached, so
            // the returned view is the layout's own root.
            val root = inflater.inflate(layout, FrameLayout(context), false)
            assertTrue(root.javaClass.name, rootClass.isInstance(root))
            for ((id, viewClass) in views) {
                val name = context.resources.getResourceEntryName(id)
                // A missing id gives null, which is an instance of no class, so an absent view
                // also fails the check, with its entry name as the message.
                assertTrue(name, viewClass.isInstance(root.findViewById<View>(id)))
            }
        }
    }
}
