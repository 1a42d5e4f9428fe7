// Stand-in for com.daasuu.gpuv.egl.filter.GlBrightnessFilter (GPUVideo-android): holds the brightness offset the shader would use.
package com.daasuu.gpuv.egl.filter;

public class GlBrightnessFilter extends GlFilter {
    private float brightness = 0f;

    public float getBrightness() { return brightness; }

    public void setBrightness(float brightness) { this.brightness = brightness; }
}
