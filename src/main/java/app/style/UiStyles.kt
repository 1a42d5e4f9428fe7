/*
 * Builds Android view styling in code: icon and switch-thumb drawables, rounded backgrounds, a
 * segmented option row, slider and switch styling, a usable-height helper and system-bar
 * colouring. Sizes and radii are passed in dp and converted per context through dpToPx, which
 * delegates to AndroidUtils. Most backgrounds come from createRoundedBackground, and several
 * functions only forward to it or to createLabel. styleSlider installs disallowParentIntercept as
 * the slider's touch listener so a scrolling container does not take over a drag.
 */
package app.style

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.WindowCompat
import com.braviro.photo.watermark_camera.utils.AndroidUtils

object UiStyles {
    /**
     * Shared palette: ink is the default icon and label colour, and accent marks the selected
     * option, slider progress and the checked switch track.
     */
    private val ink = 0xFF20242C.toInt()
    private val white = Color.WHITE
    private val accent = 0xFF1C43F8.toInt()

    /**
     * kind picks the shape drawn by IconDrawable; an unrecognised kind draws nothing but still
     * reports a sizeDp square intrinsic size.
     */
    fun createIcon(context: Context, kind: String, color: Int = ink, sizeDp: Float = 24f): Drawable = IconDrawable(color, kind, context, sizeDp)

    fun createLabel(context: Context, value: String, sizeSp: Float = 14f, color: Int = ink): TextView = TextView(context).apply {
        this.text = value
        textSize = sizeSp
        setTextColor(color)
        // Dropping font padding removes the extra space above and below the glyphs, so vertical
        // centering follows the text itself.
        includeFontPadding = false
        gravity = Gravity.CENTER_VERTICAL
    }

    fun createOptionGroup(
        context: Context,
        options: List<Pair<String, String>>,
        selected: String?,
        change: (String) -> Unit
    ): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        setPadding(dpToPx(context, 3f), dpToPx(context, 3f), dpToPx(context, 3f), dpToPx(context, 3f))
        background = createRoundedBackground(context, 0xFFF0F2F7.toInt(), 9f)
        // Each pair is (value, label). Every option whose value equals selected is highlighted, so
        // duplicate values highlight together and a null selected highlights none. A click only
        // calls change(value); the highlight reflects the selected passed at build time.
        options.forEach { (value, label) ->
            addView(
                createLabel(context, label, 12f, if (value == selected) accent else 0xFF697283.toInt()).apply {
                    gravity = Gravity.CENTER
                    isSelected = value == selected
                    isClickable = true
                    isFocusable = true
                    contentDescription = label
                    if (isSelected) {
                        background = createRoundedBackground(context, white, 7f)
                        // Lifts the white pill of the selected option off the grey group
                        // background.
                        elevation = dpToPx(context, 1f).toFloat()
                    }
                    setOnClickListener { change(value) }
                },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f).apply {
                    marginEnd = dpToPx(context, 2f)
                }
            )
        }
    }

    fun styleSlider(slider: SeekBar) {
        val context = slider.context
        val inset = createRoundedBackground(context, 0xFFD7DBE4.toInt(), 2f)
        // Horizontal ClipDrawable anchored left shows level/10000 of its width; the SeekBar sets
        // that level from progress, so 30 of 100 gives level 3000 and the left 30% of the accent
        // bar.
        val progress = ClipDrawable(createRoundedBackground(context, accent, 2f), Gravity.LEFT, ClipDrawable.HORIZONTAL)
        slider.progressDrawable = LayerDrawable(arrayOf(inset, progress)).apply {
            // These ids are how the SeekBar finds the track and the clipped progress layer inside
            // the LayerDrawable.
            setId(0, android.R.id.background)
            setId(1, android.R.id.progress)
            repeat(2) { index ->
                setLayerHeight(index, dpToPx(context, 4f))
                setLayerGravity(index, Gravity.CENTER_VERTICAL)
            }
        }
        slider.progressTintList = ColorStateList.valueOf(accent)
        slider.progressBackgroundTintList = ColorStateList.valueOf(0xFFD7DBE4.toInt())
        slider.thumb = createRoundedBackground(context, accent, 6f).apply {
            setSize(dpToPx(context, 12f), dpToPx(context, 12f))
        }
        slider.thumbTintList = ColorStateList.valueOf(accent)
        // Equal to half of the 12dp thumb width.
        slider.thumbOffset = dpToPx(context, 6f)
        slider.setPadding(0, 0, 0, 0)
        slider.splitTrack = false
        // Returning false from the listener leaves the SeekBar's own touch handling in place.
        slider.setOnTouchListener { view, event -> disallowParentIntercept(view, event) }
    }

    fun styleSwitch(control: SwitchCompat) {
        val context = control.context
        control.showText = false
        control.switchMinWidth = dpToPx(context, 36f)
        control.setThumbTextPadding(0)
        control.splitTrack = false
        control.thumbDrawable = ThumbDrawable(context)
        // StateListDrawable uses the first matching entry, and the empty state set matches
        // everything, so the checked entry must be added first.
        control.trackDrawable = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_checked), createRoundedBackground(context, accent, 10f).apply {
                setSize(dpToPx(context, 36f), dpToPx(context, 20f))
            })
            addState(intArrayOf(), createRoundedBackground(context, 0xFFE5E8EF.toInt(), 10f).apply {
                setSize(dpToPx(context, 36f), dpToPx(context, 20f))
            })
        }
        // Clearing the tints keeps the theme from recolouring the white thumb and the accent or
        // grey track.
        control.thumbTintList = null
        control.trackTintList = null
        control.setPadding(0, 0, 0, 0)
    }

    /**
     * radius is in dp; a 1dp stroke is added only when strokeColor is non-null.
     */
    fun createRoundedBackground(context: Context, color: Int, radius: Float = 16f, strokeColor: Int? = null): GradientDrawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = dpToPx(context, radius).toFloat()
        strokeColor?.let { setStroke(dpToPx(context, 1f), it) }
    }

    /**
     * Forwards unchanged to createRoundedBackground, as do roundRectDrawable and
     * createSelectableBackground; createHintLabel and dp forward the same way.
     */
    fun roundedBackground(context: Context, color: Int, radius: Float = 16f, strokeColor: Int? = null): GradientDrawable =
        createRoundedBackground(context, color, radius, strokeColor)

    fun roundRectDrawable(context: Context, color: Int, radius: Float): GradientDrawable = createRoundedBackground(context, color, radius)

    fun createSelectableBackground(context: Context, fillColor: Int, radiusDp: Float, strokeColor: Int? = null): GradientDrawable =
        createRoundedBackground(context, fillColor, radiusDp, strokeColor)

    fun createHintLabel(context: Context, text: String, sizeSp: Float, color: Int): TextView = createLabel(context, text, sizeSp, color)

    fun dpToPx(context: Context, value: Float): Int = AndroidUtils.dpToPx(context, value)

    fun dpToPx(context: Context, value: Int): Int = dpToPx(context, value.toFloat())

    fun dp(context: Context, value: Float): Int = dpToPx(context, value)

    /** Window height without the navigation bar, scaled by [ratio]. */
    fun getUsableHeight(host: Activity, ratio: Float): Int {
        // On API 30 and later, the navigation-bar insets are subtracted even when the bar is
        // hidden, e.g. bounds 2400 with a 126 bottom inset gives 2274, and ratio 0.5 then gives
        // 1137 after toInt truncation. Older versions use displayMetrics.heightPixels as is.
        val totalHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = host.windowManager.currentWindowMetrics
            val navigationInsets = metrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars())
            metrics.bounds.height() - navigationInsets.top - navigationInsets.bottom
        } else {
            host.resources.displayMetrics.heightPixels
        }
        return (totalHeight * ratio).toInt()
    }

    fun styleSystemBars(window: Window?, host: Window) {
        // A null window returns without changes.
        window ?: return
        window.navigationBarColor = 0xFF000000.toInt()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Turning off contrast enforcement on API 29 and later keeps the system from adding a
            // scrim over the black navigation bar.
            window.isNavigationBarContrastEnforced = false
        }
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // false asks for light status-bar icons; the navigation-bar icon appearance is copied
            // from host's controller.
            isAppearanceLightStatusBars = false
            isAppearanceLightNavigationBars = WindowCompat.getInsetsController(host, host.decorView).isAppearanceLightNavigationBars
        }
    }

    // Line icons drawn on a 24x24 grid scaled to the bounds.
    private class IconDrawable(
        color: Int,
        private val kind: String,
        private val context: Context,
        private val sizeDp: Float
    ) : Drawable() {
        /**
         * Stroke width is in 24-unit grid space and scales with the canvas, so a 48px icon draws
         * 3.2px lines.
         */
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.STROKE
            strokeWidth = 1.6f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

        override fun draw(canvas: Canvas) {
            val save = canvas.save()
            canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
            // Each axis scales separately, so non-square bounds stretch the icon.
            canvas.scale(bounds.width() / 24f, bounds.height() / 24f)
            when (kind) {
                "plus" -> {
                    canvas.drawLine(5f, 12f, 19f, 12f, paint)
                    canvas.drawLine(12f, 5f, 12f, 19f, paint)
                }
                "minus" -> canvas.drawLine(5f, 12f, 19f, 12f, paint)
                "close" -> {
                    canvas.drawLine(5f, 5f, 19f, 19f, paint)
                    canvas.drawLine(19f, 5f, 5f, 19f, paint)
                }
                "check" -> canvas.drawPath(Path().apply { moveTo(5f, 12f); lineTo(10f, 17f); lineTo(19f, 7f) }, paint)
                "lock" -> canvas.drawPath(Path().apply {
                    addRoundRect(5f, 10f, 19f, 21f, 1.5f, 1.5f, Path.Direction.CW)
                    // The oval centred at (12,7) with radius 4 starts its 180-degree sweep at
                    // (8,7), where the line from (8,10) ends, and finishes at (16,7), forming the
                    // shackle above the body.
                    moveTo(8f, 10f); lineTo(8f, 7f); arcTo(8f, 3f, 16f, 11f, 180f, 180f, false); lineTo(16f, 10f)
                }, paint)
                "back" -> canvas.drawPath(Path().apply { moveTo(14.5f, 5f); lineTo(7.5f, 12f); lineTo(14.5f, 19f) }, paint)
                "chevron" -> canvas.drawPath(Path().apply { moveTo(9f, 6f); lineTo(15f, 12f); lineTo(9f, 18f) }, paint)
                "drag" -> listOf(7f, 12f, 17f).forEach { canvas.drawLine(4f, it, 20f, it, paint) }
                "reset" -> {
                    // A 280-degree arc starting at 35 degrees leaves an 80-degree gap; the two
                    // lines form an arrowhead at the top left.
                    canvas.drawArc(5f, 5f, 19f, 19f, 35f, 280f, false, paint)
                    canvas.drawLine(4f, 5f, 4f, 10f, paint)
                    canvas.drawLine(4f, 10f, 9f, 10f, paint)
                }
                "dots" -> {
                    // The paint stays FILL afterwards, which only affects this instance because
                    // kind never changes.
                    paint.style = Paint.Style.FILL
                    listOf(5f, 12f, 19f).forEach { canvas.drawCircle(it, 12f, 1f, paint) }
                }
                "mixer" -> repeat(3) { row ->
                    val y = 6f + row * 6f
                    val knob = if (row == 1) 15f else 8f
                    canvas.drawLine(3f, y, knob - 2f, y, paint)
                    canvas.drawLine(knob + 2f, y, 21f, y, paint)
                    canvas.drawCircle(knob, y, 2f, paint)
                }
            }
            // Restores the translation and scale so later drawing on the canvas is unaffected.
            canvas.restoreToCount(save)
        }

        override fun setAlpha(alpha: Int) { paint.alpha = alpha }
        override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
        /**
         * Reported in pixels from sizeDp, so the default 24dp icon matches the 24-unit grid at
         * density 1.
         */
        override fun getIntrinsicWidth(): Int = dpToPx(context, sizeDp)
        override fun getIntrinsicHeight(): Int = dpToPx(context, sizeDp)
    }

    private class ThumbDrawable(private val context: Context) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = white }
        /**
         * An 8dp radius gives a 16dp circle centred in the 18 by 20dp intrinsic box set below.
         */
        override fun draw(canvas: Canvas) = canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), dpToPx(context, 8f).toFloat(), paint)
        override fun setAlpha(alpha: Int) { paint.alpha = alpha }
        override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
        override fun getIntrinsicWidth(): Int = dpToPx(context, 18f)
        override fun getIntrinsicHeight(): Int = dpToPx(context, 20f)
    }

    // Keeps scrolling parents from stealing the slider drag.
    fun disallowParentIntercept(view: View, event: MotionEvent): Boolean {
        // On ACTION_DOWN the parent is asked not to intercept, and ACTION_UP or ACTION_CANCEL
        // lifts that request. Returning false lets the view handle the event as usual.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            view.parent?.requestDisallowInterceptTouchEvent(true)
        }
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            view.parent?.requestDisallowInterceptTouchEvent(false)
        }
        return false
    }

}
