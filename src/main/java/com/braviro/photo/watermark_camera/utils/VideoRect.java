/*
 * Immutable float rectangle given by its left and top edges plus its width and height, with value
 * equality and a readable toString.
 */
package com.braviro.photo.watermark_camera.utils;

/**
 * 相机视频矩形
 */
public final class VideoRect {

    public final float left;
    public final float top;
    public final float width;
    public final float height;


    public VideoRect(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
    public final float getHeight() { return height; }
    public final float getLeft() { return left; }
    public final float getTop() { return top; }
    public final float getWidth() { return width; }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof VideoRect)) return false;
        VideoRect other = (VideoRect) obj;
        // Float.compare is used instead of ==, so NaN equals itself and 0.0f differs from -0.0f.
        // This matches Float.hashCode, so equal rectangles hash equally.
        if (Float.compare(this.left, other.left) != 0) return false;
        if (Float.compare(this.top, other.top) != 0) return false;
        if (Float.compare(this.width, other.width) != 0) return false;
        return Float.compare(this.height, other.height) == 0;
    }

    @Override
    public int hashCode() {
        // Combines the four fields in the same order that equals checks them, multiplying by 31
        // between each.
        int result = Float.hashCode(left);
        result = result * 31 + Float.hashCode(top);
        result = result * 31 + Float.hashCode(width);
        return result * 31 + Float.hashCode(height);
    }

    @Override
    public String toString() {
        return "CameraVideoRect(left=" + left + ", top=" + top + ", width=" + width + ", height=" + height + ")";
    }

}
