/*
 * Wraps a platform dialog for ad pop-ups and controls where its window sits and how the back key
 * behaves. onCreate applies the window placement: anchored to the top at a given offset, or
 * centred. It also makes the window full width and dims what is behind it. setSize reapplies the
 * same gravity rule with new dimensions. A back-press counter can make the dialog ignore a set
 * number of back presses. show hands the real show to the owning activity's decor view queue when
 * that view exists.
 */
package com.bravalia.ad.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.bravalia.ad.api.ApiManager;

import ad.internal.StyleIds;

public class AdDialog extends Dialog {

    /**
     * Back presses still to be ignored; the default back handling runs only when this is exactly
     * zero.
     */
    private int touchValue = 0;
    /**
     * Vertical offset from the top in pixels; -1, or any value of zero or less, means the dialog
     * is centred.
     */
    private int mTopY = -1;
    private View decorView;

    public AdDialog(Activity context) {
        super(context, StyleIds.BHInsertDialogStyle);
        decorView = context.getWindow().getDecorView();
    }

    public AdDialog(Activity context, int topY) {
        this(context);
        mTopY = topY;
    }

    private void init() {
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        // Only a positive offset anchors to the top: topY 200 places the window 200 px down, while
        // 0 or -1 centres it.
        if (mTopY > 0) {
            windowParams.gravity = Gravity.TOP;
            windowParams.y = mTopY;
        } else {
            windowParams.gravity = Gravity.CENTER;

        }
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置弹窗类型
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        // 背景变暗
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // 修改窗口后 window需要重新设置一次属性
        getWindow().setAttributes(windowParams);

    }

    /**
     * 无渠道平台时，设置返回键需要忽略的次数
     */
    public void noChannelSetTouch() {
        // With a value of 2, the first two back presses only count down (2 to 1, then 1 to 0), and
        // the third one dismisses.
        touchValue = ApiManager.dialogTouchKeenValue();
    }

    @Override
    public void onBackPressed() {
        if (touchValue == 0) {
            super.onBackPressed();
        }
        touchValue--;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void setDimAmount(float amount) {
        if (amount < 0) return;
        try {
            // Only negative amounts are ignored; 0 and 0.05 are both raised to 0.1.
            if (amount <= 0.1f) amount = 0.1f;
            getWindow().setDimAmount(amount);
        } catch (Throwable e) {
        }
    }


    public void setSize(int w, int h) {
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.width = w;
        windowParams.height = h;
        if (mTopY > 0) {
            windowParams.gravity = Gravity.TOP;
            windowParams.y = mTopY;
        } else {
            windowParams.gravity = Gravity.CENTER;

        }
        getWindow().setAttributes(windowParams);
    }

    @Override
    public void show() {
        // Queues the real show on the decor view instead of showing at once, so it runs after work
        // already posted to that view.
        if (decorView != null)
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    AdDialog.super.show();
                }
            });
        else super.show();
    }
}
