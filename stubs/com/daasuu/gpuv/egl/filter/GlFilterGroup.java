// Stand-in for com.daasuu.gpuv.egl.filter.GlFilterGroup (GPUVideo-android): applies its filters in
// order; the frame size and draw reach every filter.
package com.daasuu.gpuv.egl.filter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class GlFilterGroup extends GlFilter {
    private final List<GlFilter> filters;

    public GlFilterGroup(GlFilter... filters) {
        this(Arrays.asList(filters));
    }

    public GlFilterGroup(Collection<GlFilter> filters) {
        this.filters = List.copyOf(filters);
    }

    public List<GlFilter> getFilters() {
        return filters;
    }

    @Override
    public void setFrameSize(int width, int height) {
        super.setFrameSize(width, height);
        for (GlFilter f : filters) f.setFrameSize(width, height);
    }

    @Override
    public void draw(int texName) {
        // All filters read texName here; the library chains them through framebuffers, each
        // reading the previous one's output.
        for (GlFilter f : filters) f.draw(texName);
    }

    @Override
    public void release() {
        for (GlFilter f : filters) f.release();
    }
}
