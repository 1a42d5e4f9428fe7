/*
 * Checks the watermark templates as the camera shows them. Each test loads a template's info by
 * key, fills its date and time for one fixed moment, builds the view through the factory and binds
 * it with setData. The same view is bound again after an item's isShow is cleared, to see that
 * rebinding hides or drops that item. Other tests drag a template past its parent's edges and
 * render an industry thumbnail. Native graphics let drawn pixels be read back.
 */
package app.watermark.view

import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.view.ViewGroup
import android.widget.TextView
import app.binding.DigitalClockWatermarkBinding
import app.binding.ProjectRecordBinding
import app.binding.SignWatermarkBinding
import app.binding.WatermarkTimeLocationBinding
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.WatermarkViewFactory
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.DateTimeDisplayFormat
import com.braviro.photo.watermark_camera.model.watermark.IndustryTemplateCatalog
import com.braviro.photo.watermark_camera.model.watermark.IndustryTemplateDesigns
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.MmkvStore
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatermarkTemplatesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun openStore() {
        // As MainApp does at start: the views read row order and switches from the store.
        MmkvStore.initialize(context)
    }

    /** The template's info with its date and time formatted as the camera formats them. */
    private fun infoFor(key: String, format: DateTimeDisplayFormat): BaseWatermarkInfo {
        // As the camera's view model loads a template: its items come from initData.
        val info = WatermarkKeyConfig.getWatermarkInfo(key)!!.apply { initData() }
        // Only the fields set here are fixed; under DATE_TIME_SECONDS the time text is expected as
        // 09:41:05.
        val time = Calendar.getInstance().apply { set(2026, Calendar.NOVEMBER, 8, 9, 41, 5) }
        // formatCalendar returns the date and time strings separately, shaped by whether the
        // template is digital and by the chosen format.
        val values = DateFormatHelper.formatCalendar(time, info.isDigital, format)
        info.dateTime!!.apply {
            dateTimeFormat = format.storageValue
            value = values.date
            value2 = values.time
        }
        return info
    }

    @Test
    fun timeLocationShowsItsValuesAndHidesASwitchedOffItem() {
        val info = infoFor(WatermarkKeyConfig.timeLocation, DateTimeDisplayFormat.DATE_TIME_SECONDS)
        info.location!!.value = "北京市海淀区"
        val view = WatermarkViewFactory.getWatermarkView(info.key, context)!!
        view.setData(info)
        // The cast fails if the key maps to a view with another binding.
        val binding = view.binding as WatermarkTimeLocationBinding
        assertEquals("09:41:05", binding.tvTime.text.toString())
        assertEquals("北京市海淀区", binding.tvAddress.text.toString())
        assertEquals(View.VISIBLE, binding.tvAddress.visibility)

        // Clearing isShow and binding again must make the address row GONE, not just leave it
        // empty.
        info.location!!.isShow = false
        view.setData(info)
        assertEquals(View.GONE, binding.tvAddress.visibility)
    }

    /**
     * Collects the text of every TextView under the group, depth-first in child order. Other views
     * add nothing, so a row taken out of the tree vanishes from the list.
     */
    private fun texts(group: ViewGroup): List<String> = (0 until group.childCount).flatMap {
        when (val child = group.getChildAt(it)) {
            is TextView -> listOf(child.text.toString())
            is ViewGroup -> texts(child)
            else -> emptyList()
        }
    }

    @Test
    fun signShowsTimeInItsTitleAndDropsASwitchedOffAddressRow() {
        val info = infoFor(WatermarkKeyConfig.sign, DateTimeDisplayFormat.DATE_TIME_SECONDS)
        info.location!!.value = "北京市海淀区"
        val view = WatermarkViewFactory.getWatermarkView(info.key, context)!!
        view.setData(info)
        val binding = view.binding as SignWatermarkBinding
        assertEquals("09:41:05", binding.tvTime.text.toString())
        assertTrue("北京市海淀区" in texts(binding.contentLayout))

        info.location!!.isShow = false
        view.setData(info)
        // texts ignores visibility, so this passes only if the address text no longer sits in any
        // TextView under contentLayout.
        assertTrue("北京市海淀区" !in texts(binding.contentLayout))
    }

    @Test
    fun projectRecordShowsItsTitleAndTimeAndHidesASwitchedOffTitle() {
        val info = infoFor(WatermarkKeyConfig.projectRecord, DateTimeDisplayFormat.DATE_TIME_SECONDS)
        info.projectName!!.value = "一号楼主体施工"
        val view = WatermarkViewFactory.getWatermarkView(info.key, context)!!
        view.setData(info)
        val binding = view.binding as ProjectRecordBinding
        assertEquals("一号楼主体施工", binding.tvName.text.toString())
        // Only contains is checked: the date line may hold more text around the time.
        assertTrue(binding.tvDate.text.toString().contains("09:41:05"))

        info.projectName!!.isShow = false
        view.setData(info)
        assertEquals(View.GONE, binding.tvName.visibility)
    }

    @Test
    fun aDragStopsAtTheParentsEdges() {
        val info = infoFor(WatermarkKeyConfig.timeLocation, DateTimeDisplayFormat.DATE_TIME_COMPACT)
        val view = WatermarkViewFactory.getWatermarkView(info.key, context)!!
        view.setData(info)
        val parent = FrameLayout(context)
        parent.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY))
        // An exact 1080 × 1440 measure and layout give the view its size before the drag is
        // clamped against it.
        parent.layout(0, 0, 1080, 1440)

        val now = SystemClock.uptimeMillis()
        // Down at (10, 10) starts the drag that the moves below continue.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // Far past the right and top edges.
        view.onTouchEvent(MotionEvent.obtain(now, now + 16, MotionEvent.ACTION_MOVE, 5000f, -5000f, 0))
        val params = view.layoutParams as FrameLayout.LayoutParams
        // The drag moves the left and bottom margins. Clamped at the right edge, leftMargin is the
        // parent width less the scaled width. Moving up raises bottomMargin to the parent height
        // less the scaled height.
        assertEquals(1080 - view.scaledWatermarkWidth, params.leftMargin)
        assertEquals(1440 - view.scaledWatermarkHeight, params.bottomMargin)

        // A move far to the left and down clamps both margins at zero.
        view.onTouchEvent(MotionEvent.obtain(now, now + 32, MotionEvent.ACTION_MOVE, -9000f, 9000f, 0))
        assertEquals(0, params.leftMargin)
        assertEquals(0, params.bottomMargin)
    }

    @Test
    fun digitalClockShowsTheTimeInItsChosenFormat() {
        val info = infoFor(WatermarkKeyConfig.digitalClock, DateTimeDisplayFormat.DATE_TIME_SECONDS)
        val view = WatermarkViewFactory.getWatermarkView(info.key, context)!!
        view.setData(info)
        val binding = view.binding as DigitalClockWatermarkBinding
        // Only the end of the text is fixed, so something may come before the time.
        assertTrue(binding.tvTime.text.toString().endsWith("09:41:05"))
        assertEquals(View.VISIBLE, binding.timeLayout.visibility)
    }

    @Test
    fun anIndustryThumbnailCarriesItsDesignsHeaderColour() {
        // The catalog's first key must map to an IndustryWatermarkView in the factory.
        val key = IndustryTemplateCatalog.keys.first()
        assertTrue(WatermarkViewFactory.getWatermarkView(key, context) is IndustryWatermarkView)
        // The design's header colour as an ARGB int; a pixel must match it exactly, so any
        // blending at the header would fail the check.
        val header = Color.parseColor(IndustryTemplateDesigns.forKey(key).headerColor)
        // Rendered under native graphics, so getPixels reads what was actually drawn.
        val bitmap = IndustryThumbnailRenderer.renderThumbnail(context, key)
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        assertTrue(pixels.any { it == header })
    }
}
