/*
 * Returns a render size whose width is a fixed frame width and whose height keeps the target's
 * aspect ratio, as an immutable width–height pair with value equality. Non-positive target
 * dimensions, and heights outside 1..Integer.MAX_VALUE, raise IllegalArgumentException.
 */
package com.braviro.photo.watermark_camera.utils;

/**
 *
 * 按目标宽高比计算固定帧渲染尺寸，宽度未给出时默认为 360。
 */
public final class FixedFrameSizer {

    public static final FixedFrameSizer instance = new FixedFrameSizer();

    public final FrameSize computeFrameSize(int maxFrameWidth, int finalWidth, int finalHeight) {
        if (finalWidth <= 0) {
            throw new IllegalArgumentException("Target width must be positive");
        }
        if (finalHeight <= 0) {
            throw new IllegalArgumentException("Target height must be positive");
        }
        Integer resolved = maxFrameWidth;
        // Any non-positive maxFrameWidth selects the fallback, not only a missing one.
        int effectiveWidth = resolved != null && resolved > 0 ? resolved : 360;
        long targetWidth = (long) finalWidth;
        // The height is width × finalHeight / finalWidth, rounded half up by adding half the
        // divisor before dividing in long. For example, 360 wide for a 1080×1920 target gives
        // (691200 + 540) / 1080 = 640.
        long renderHeight = ((long) effectiveWidth * finalHeight + (targetWidth / 2)) / targetWidth;
        // A very wide target can round the height down to 0, as with 360 wide for a 1000×1 target;
        // that case is rejected here instead of yielding an empty frame.
        if (1L <= renderHeight && renderHeight < 2147483648L) {
            return new FrameSize(effectiveWidth, (int) renderHeight);
        }
        throw new IllegalArgumentException("Fixed-frame render height is outside the supported range");
    }

    public static final class FrameSize {
        public final int width;
        public final int height;

        public FrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public final int getWidth() { return this.width; }
        public final int getHeight() { return this.height; }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof FrameSize)) return false;
            FrameSize other = (FrameSize) obj;
            if (this.width != other.width) return false;
            return this.height == other.height;
        }

        @Override
        public int hashCode() {
            return Integer.hashCode(width) * 31 + Integer.hashCode(height);
        }

        @Override
        public String toString() {
            return "Size(width=" + width + ", height=" + height + ")";
        }
    }
}
