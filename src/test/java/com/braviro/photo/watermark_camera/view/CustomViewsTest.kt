/*
 * Draws three custom views into bitmaps and checks what they render. The chat background view
 * tiles text only after setName. The auto-align text view spreads a short label across its width
 * unless natural layout is on. The HSV colour picker, tapped on its hue bar and then on its colour
 * square, reports the tapped colour. Each view is measured and laid out at an exact size before it
 * draws.
 */
package com.braviro.photo.watermark_camera.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CustomViewsTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * EXACTLY specs fix the size whatever the view would prefer. Layout at the origin makes draw
     * cover the whole bitmap.
     */
    private fun layOut(view: View, width: Int, height: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
    }

    private fun hasTextColour(view: View): Boolean {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Glyph interiors carry the paint's own colour: semi-transparent white.
        return pixels.any { Color.alpha(it) in 0x60..0x6C && Color.red(it) > 0xF0 && Color.blue(it) > 0xF0 }
    }

    @Test
    fun chatBgViewTilesTheNameOnlyOnceItHasOne() {
        val view = ChatBgView(context)
        layOut(view, 240, 240)
        // Before setName, no pixel has the glyph colour.
        assertFalse(hasTextColour(view))

        view.setName("张三 13800000000")
        assertTrue(hasTextColour(view))
    }

    @Test
    fun autoAlignTextViewSpreadsItsLabelUnlessNaturalLayoutIsOn() {
        val view = AutoAlignTextView(context).apply {
            text = "地址"
            textSize = 20f
            setTextColor(Color.BLACK)
        }
        layOut(view, 300, 80)
        fun inkInRightQuarter(): Boolean {
            val bitmap = Bitmap.createBitmap(300, 80, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The right quarter is x 225..299. Any non-transparent pixel there means the label was
            // pushed toward the right edge.
            return (225 until 300).any { x -> (0 until 80).any { y -> Color.alpha(bitmap.getPixel(x, y)) > 0 } }
        }

        assertTrue(inkInRightQuarter())
        view.setNaturalTextLayoutEnabled(true)
        // The view is laid out again after the switch, and the label must then stay left of x 225.
        layOut(view, 300, 80)
        assertFalse(inkInRightQuarter())
    }

    @Test
    fun hsvColorPickerDraggedToAColourReportsThatColour() {
        val view = HsvColorPickerView(context)
        val density = context.resources.displayMetrics.density
        layOut(view, 360, 400)
        // The colour square is the view height less a 40 dp strip at the bottom, so at density 1
        // it is 360 px tall.
        val squareHeight = 400 - 40 * density
        val target = Color.rgb(51, 102, 204)
        val hsv = FloatArray(3).also { Color.colorToHSV(target, it) }
        var reported = 0
        view.setOnColorChangedListener { reported = it }
        fun tap(x: Float, y: Float) {
            val time = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
                val event = MotionEvent.obtain(time, time, action, x, y, 0)
                view.dispatchTouchEvent(event)
                event.recycle()
            }
        }

        // Starting from red means the reported colour has to come from the two taps.
        view.setColor(Color.RED)
        // The hue bar is tapped 12 dp above the bottom edge. The target rgb(51, 102, 204) has hue
        // 220°, which maps to x = 220 / 359.9 * 360, about 220.06.
        tap(hsv[0] / 359.9f * 360, 400 - 12 * density)
        // In the square, saturation runs left to right and value top to bottom. Saturation 0.75
        // gives x 270, and value 0.8 gives y = 0.2 * squareHeight, which is 72 at density 1.
        tap(hsv[1] * 360, (1 - hsv[2]) * squareHeight)

        // Each channel may differ by up to 2, to allow for rounding through HSV and touch
        // coordinates.
        listOf(Color::red, Color::green, Color::blue).forEach { channel ->
            assertTrue(abs(channel(reported) - channel(target)) <= 2)
        }
        assertEquals(0xFF, Color.alpha(reported))
    }
}
