// Stand-in for com.daasuu.gpuv.egl.filter.GlBilateralFilter (GPUVideo-android): holds the blur size the shader would use.
package com.daasuu.gpuv.egl.filter;

public class GlBilateralFilter extends GlFilter {
    private float blurSize = 1f;

    public float getBlurSize() { return blurSize; }

    public void setBlurSize(float blurSize) { this.blurSize = blurSize; }
}
