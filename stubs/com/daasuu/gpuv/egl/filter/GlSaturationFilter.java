// Stand-in for com.daasuu.gpuv.egl.filter.GlSaturationFilter (GPUVideo-android): holds the saturation factor the shader would use.
package com.daasuu.gpuv.egl.filter;

public class GlSaturationFilter extends GlFilter {
    private float saturation = 1f;

    public float getSaturation() { return saturation; }

    public void setSaturation(float saturation) { this.saturation = saturation; }
}
