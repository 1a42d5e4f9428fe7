/*
 * Records, on each finger lift passing through this layout, its size and the touch point in both
 * screen and local coordinates as "x,y" strings, then dispatches the event as usual.
 */
package com.bravalia.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RootTouchViewGroup extends RelativeLayout {
    public String viewSize;
    public String rawTouchPosition;
    public String localTouchPosition;

    public RootTouchViewGroup(Context context) {
        this(context, null);
    }

    public RootTouchViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RootTouchViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set by callers; the dispatch code here does not read it.
     */
    public boolean touchEnabled = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A 1080 by 600 view gives "1080,600"; positions are floats such as "540.0,300.5".
            this.viewSize = getWidth() + "," + getHeight();
            this.rawTouchPosition = event.getRawX() + "," + event.getRawY();
            this.localTouchPosition = event.getX() + "," + event.getY();
        }
        return super.dispatchTouchEvent(event);
    }
}
