/*
 * Clips its children to a rounded rectangle and draws a thin stroke border along the same shape.
 * One radius for all corners or the eight-value cornerRadii array is used, chosen by
 * uniformCorners. onSizeChanged and setCornerRadius rebuild the clip and border paths from the
 * view size. dispatchDraw clips only when some radius is positive and then draws the border on
 * top.
 */
package com.bravalia.ad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundedCornerLayout extends RelativeLayout {

    public Path clipPath;
    public Path borderPath;
    public Paint borderPaint;

    // 各角半径，顺序为：左上、右上、右下、左下
    public float[] cornerRadii = new float[8];
    /**
     * When false, cornerRadii is used, and Path.addRoundRect reads it as four x/y radius pairs.
     */
    public boolean uniformCorners = true;
    public float cornerRadius = 0;

    public RoundedCornerLayout(Context context) {
        this(context, null);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        // 禁用外轮廓裁剪，使用path进行裁剪
        setOutlineProvider(null);
        setClipToOutline(false);

        // 初始化裁剪路径和边框路径
        clipPath = new Path();
        borderPath = new Path();

        // 初始化边框画笔
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
        borderPaint.setColor(-657931);

        // 不裁剪子元素
        setClipChildren(false);
        setClipToPadding(false);
        // With the field defaults this returns at once; the paths are first filled in by
        // onSizeChanged.
        setCornerRadius(0);

    }

    public final void updateClipPath(int w, int h) {
        clipPath.reset();
        // At zero size the path stays empty, so drawBorder draws nothing.
        if (w <= 0 || h <= 0) return;

        RectF rect = new RectF(0, 0, w, h);

        // Radius 12 in uniform mode gives rounded corners, non-uniform mode uses the array, and
        // uniform mode with radius 0 gives a plain rectangle.
        if (uniformCorners && cornerRadius > 0) {
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        } else if (!uniformCorners) {
            clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
        } else {
            clipPath.addRect(rect, Path.Direction.CW);
        }
    }

    public final void updateBorderPath(int w, int h) {
        borderPath.reset();
        if (w <= 0 || h <= 0) return;

        // 为边框留出空间，向内缩进半个像素
        RectF rect = new RectF(
                0.5f,
                0.5f,
                w - 0.5f,
                h - 0.5f
        );

        if (uniformCorners && cornerRadius > 0) {
            borderPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        } else if (!uniformCorners) {
            borderPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
        } else {
            borderPath.addRect(rect, Path.Direction.CW);
        }
    }

    public final void drawBorder(Canvas canvas) {
        if (borderPaint != null && borderPath != null && !borderPath.isEmpty()) {
            canvas.drawPath(borderPath, borderPaint);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // In non-uniform mode, clipping happens only if at least one array entry is positive.
        boolean hasCornerRadius = (uniformCorners && cornerRadius > 0) ||
                (!uniformCorners && hasCornerRadii());

        if (hasCornerRadius) {
            // 保存当前画布状态
            canvas.save();
            // 使用path进行裁剪
            canvas.clipPath(clipPath);
        }

        // 绘制子视图和背景
        super.dispatchDraw(canvas);

        if (hasCornerRadius) {
            // 恢复画布状态
            canvas.restore();
        }
        // Drawn after the restore, so the border is never clipped and sits above the children.
        drawBorder(canvas);

    }

    public final boolean hasCornerRadii() {
        for (float radius : cornerRadii) {
            if (radius > 0) return true;
        }
        return false;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath(w, h);
        updateBorderPath(w, h);
        invalidate();
    }

    public void setCornerRadius(float radius) {
        // A call with the same radius still goes on if the view is in non-uniform mode, switching
        // it back to uniform corners.
        if (cornerRadius == radius && uniformCorners) {
            return;
        }

        cornerRadius = radius;
        uniformCorners = true;

        // Before layout the width and height are 0, so the paths stay empty until onSizeChanged
        // supplies a real size.
        updateClipPath(getWidth(), getHeight());
        updateBorderPath(getWidth(), getHeight());
        invalidate();
    }

}
