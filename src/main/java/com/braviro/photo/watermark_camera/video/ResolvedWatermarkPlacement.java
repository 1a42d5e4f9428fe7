/*
 * Holds a resolved watermark placement as an immutable value: the pixel rectangle, a center given
 * as centerNdcX and centerNdcY, and a bitmap scale. Only the four pixel fields have getters. The
 * center and scale are read through their public final fields. Equality, hashing and toString
 * cover all seven fields.
 */
package com.braviro.photo.watermark_camera.video;

public final class ResolvedWatermarkPlacement {
    public final float leftPx;
    public final float topPx;
    public final float widthPx;
    public final float heightPx;
    public final float centerNdcX;
    public final float centerNdcY;
    public final float bitmapScale;

    public ResolvedWatermarkPlacement(float leftPx, float topPx, float widthPx, float heightPx, float centerNdcX, float centerNdcY, float bitmapScale) {
        this.leftPx = leftPx;
        this.topPx = topPx;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.centerNdcX = centerNdcX;
        this.centerNdcY = centerNdcY;
        this.bitmapScale = bitmapScale;
    }

    public final float getLeftPx() {
        return this.leftPx;
    }

    public final float getTopPx() {
        return this.topPx;
    }

    public final float getWidthPx() {
        return this.widthPx;
    }

    public final float getHeightPx() {
        return this.heightPx;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResolvedWatermarkPlacement)) {
            return false;
        }
        ResolvedWatermarkPlacement resolvedWatermarkPlacement = (ResolvedWatermarkPlacement) obj;
        // Float.compare makes NaN equal NaN but treats 0.0 and -0.0 as different, which matches
        // Float.hashCode.
        if (Float.compare(this.leftPx, resolvedWatermarkPlacement.leftPx) == 0 && Float.compare(this.topPx, resolvedWatermarkPlacement.topPx) == 0 && Float.compare(this.widthPx, resolvedWatermarkPlacement.widthPx) == 0 && Float.compare(this.heightPx, resolvedWatermarkPlacement.heightPx) == 0 && Float.compare(this.centerNdcX, resolvedWatermarkPlacement.centerNdcX) == 0 && Float.compare(this.centerNdcY, resolvedWatermarkPlacement.centerNdcY) == 0 && Float.compare(this.bitmapScale, resolvedWatermarkPlacement.bitmapScale) == 0) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Folds each field hash with multiplier 31, in the same field order that equals compares.
        return (((((((((((Float.hashCode(this.leftPx) * 31) + Float.hashCode(this.topPx)) * 31) + Float.hashCode(this.widthPx)) * 31) + Float.hashCode(this.heightPx)) * 31) + Float.hashCode(this.centerNdcX)) * 31) + Float.hashCode(this.centerNdcY)) * 31) + Float.hashCode(this.bitmapScale);
    }

    public String toString() {
        // The printed label is ResolvedVideoWatermarkPlacement, so search logs by that name.
        return "ResolvedVideoWatermarkPlacement(leftPx=" + this.leftPx + ", topPx=" + this.topPx + ", widthPx=" + this.widthPx + ", heightPx=" + this.heightPx + ", centerNdcX=" + this.centerNdcX + ", centerNdcY=" + this.centerNdcY + ", bitmapScale=" + this.bitmapScale + ")";
    }
}
