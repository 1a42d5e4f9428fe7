/*
 * Tab layout that gives each tab a single-line centered TextView title and switches between fixed
 * and scrollable mode during measurement, depending on whether all tabs fit at the widest tab's
 * width. It also stops parents from intercepting a gesture between its down and its up or cancel,
 * keeping horizontal tab swipes inside the tabs.
 */
package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.resources.StyleRes
import com.google.android.material.tabs.TabLayout
import kotlin.math.ceil
import kotlin.math.max

internal class WatermarkCategoryTabLayout(
    context: Context,
    attrs: AttributeSet,
) : TabLayout(context, attrs) {
    fun setTabTitle(tab: TabLayout.Tab, title: String) {
        tab.text = title
        val textView = TextView(context).apply {
            text = title
            setTextAppearance(StyleRes.TabTextStyle)
            setTextColor(tabTextColors)
            isSingleLine = true
            gravity = Gravity.CENTER
        }
        tab.customView = textView
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Parents may not intercept from the first touch, so an enclosing scroller cannot steal
        // the tab swipe.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            parent.requestDisallowInterceptTouchEvent(true)
        }
        val handled = super.dispatchTouchEvent(event)
        // Interception is allowed again once the gesture ends or is cancelled.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            parent.requestDisallowInterceptTouchEvent(false)
        }
        return handled
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val tabCount = tabCount
        // Use fixed mode only when every tab fits at the widest tab's width
        val maxTabWidth = (0 until tabCount).maxOfOrNull { index ->
            val tab = getTabAt(index)!!
            // Requires every tab to have been given a TextView through setTabTitle; a missing or
            // other custom view makes this cast throw.
            val titleView = tab.customView as TextView
            // Text width is rounded up, then padding is added and the tab's minimum width is taken
            // as a floor.
            val textWidth = ceil(titleView.paint.measureText(titleView.text.toString())).toInt()
            max(
                tab.view.minimumWidth,
                textWidth + tab.view.paddingLeft + tab.view.paddingRight,
            )
        } ?: 0
        val availableWidth = View.MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // Example: 4 tabs at widest 90 px in 400 px need 360 px, so fixed; 5 tabs need 450 px, so
        // scrollable. No tabs gives 0, which always fits.
        val nextTabMode = if (maxTabWidth * tabCount <= availableWidth) {
            MODE_FIXED
        } else {
            MODE_SCROLLABLE
        }
        // The mode is changed before super measures, so the new mode applies in this same pass; it
        // is reassigned only when it differs.
        if (tabMode != nextTabMode) {
            tabMode = nextTabMode
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
