// Stand-in for com.daasuu.gpuv.egl.filter.GlFilter (GPUVideo-android). The GL renderer cannot run
// here: the filter keeps the frame size set on it; draw() runs the filter's onDraw step without GL.
package com.daasuu.gpuv.egl.filter;

public class GlFilter {
    private int frameWidth;
    private int frameHeight;

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public int getFrameWidth() { return frameWidth; }
    public int getFrameHeight() { return frameHeight; }

    /** Draws one frame from texture texName (the texture itself is not read). */
    public void draw(int texName) {
        onDraw();
    }

    protected void onDraw() {}

    public void release() {}
}
