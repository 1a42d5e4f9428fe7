/*
 * Mutable placement settings for a watermark: an Android Gravity value that defaults to BOTTOM, a
 * position index that starts at -1, and left and bottom margins that start at 0.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import android.view.Gravity;

public final class Position {
    private int gravity = Gravity.BOTTOM;
    /**
     * Starts at -1 rather than 0, so a stored index of 0 can be told apart from the default.
     */
    private int positionIndex = -1;
    /**
     * Both margins default to 0 and are stored as given, with no range checks.
     */
    private int leftMargin;
    private int bottomMargin;

    public final int getBottomMargin() {
        return this.bottomMargin;
    }

    public final int getGravity() {
        return this.gravity;
    }

    public final int getLeftMargin() {
        return this.leftMargin;
    }

    public final int getPositionIndex() {
        return this.positionIndex;
    }

    public final void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public final void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public final void setPositionIndex(int positionIndex) {
        this.positionIndex = positionIndex;
    }
}
