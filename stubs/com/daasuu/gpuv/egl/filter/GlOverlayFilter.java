// Stand-in for com.daasuu.gpuv.egl.filter.GlOverlayFilter (GPUVideo-android). Each draw clears a
// bitmap of the frame size and hands its canvas to drawCanvas, as the library does before uploading
// the bitmap as a texture; the bitmap is kept (getOverlayBitmap) instead of uploaded.
package com.daasuu.gpuv.egl.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public abstract class GlOverlayFilter extends GlFilter {
    private Bitmap bitmap;

    protected abstract void drawCanvas(Canvas canvas);

    @Override
    protected void onDraw() {
        int width = getFrameWidth();
        int height = getFrameHeight();
        if (width <= 0 || height <= 0) return;
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            if (bitmap != null) bitmap.recycle();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        bitmap.eraseColor(Color.TRANSPARENT);
        drawCanvas(new Canvas(bitmap));
    }

    public Bitmap getOverlayBitmap() {
        return bitmap;
    }

    @Override
    public void release() {
        if (bitmap != null) bitmap.recycle();
        bitmap = null;
    }
}
