/*
 * Computes display scales for an overlay placed over a viewport or a photo, and maps them to and
 * from a 0..100 slider. The scale methods clamp an input to 0.5..1.5 with clampScale and multiply
 * in a mode-specific factor. Except for computeMinScale, they then cap the product at the largest
 * scale that keeps the content inside the viewport, never lower than 0.01, and skip that cap when
 * any size is non-positive.
 */
package com.braviro.photo.watermark_camera.utils;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

/**
 * 缩放计算器
 *
 * 计算缩放（0.5~1.5）及其进度映射
 */
public final class ScaleCalculator {

    public static final ScaleCalculator instance = new ScaleCalculator();

    public final float computeFitScale(
            float userScale,
            int contentWidth,
            int contentHeight,
            int viewportWidth,
            int viewportHeight,
            boolean fitMode) {
        // Without fit mode, this is plain computeScale.
        if (!fitMode) {
            return computeScale(userScale, contentWidth, contentHeight, viewportWidth, viewportHeight);
        }

        // Wide viewports shrink the scale by height/width, while tall ones grow it by
        // height/width; for example, a 1080×1920 viewport multiplies the clamped scale by about
        // 1.78.
        float fixedScale = computeRatio(viewportWidth, viewportHeight);
        float verticalMediaBonus = (viewportWidth > 0 && viewportHeight > viewportWidth)
                ? (float) viewportHeight / (float) viewportWidth
                : 1f;
        float desiredScale = clampScale(userScale) * fixedScale * verticalMediaBonus;

        if (contentWidth <= 0 || contentHeight <= 0 || viewportWidth <= 0 || viewportHeight <= 0) {
            return desiredScale;
        }

        // The cap compares each viewport side with the content's other side, content height
        // against viewport width and content width against viewport height.
        float maxScale = Math.min(
                (float) viewportWidth / (float) contentHeight,
                (float) viewportHeight / (float) contentWidth);
        return RangesKt.coerceAtMost(desiredScale, RangesKt.coerceAtLeast(maxScale, 0.01f));
    }

    /**
     * Returns height/width for media that is wider than tall, and 1 otherwise, including when
     * either size is non-positive.
     */
    public static float computeRatio(int mediaWidth, int mediaHeight) {
        if (mediaWidth <= 0 || mediaHeight <= 0 || mediaWidth <= mediaHeight) return 1f;
        return (float) mediaHeight / (float) mediaWidth;
    }

    public final float computeScale(
            float userScale,
            int contentWidth,
            int contentHeight,
            int viewportWidth,
            int viewportHeight) {
        float desiredScale = clampScale(userScale);

        if (contentWidth <= 0 || contentHeight <= 0 || viewportWidth <= 0 || viewportHeight <= 0) {
            return desiredScale;
        }

        // Fit cap example: 800×400 content in a 1000×1000 viewport allows at most min(1.25, 2.5) =
        // 1.25, so a user scale of 1.5 becomes 1.25.
        float maxScale = Math.min(
                (float) viewportWidth / (float) contentWidth,
                (float) viewportHeight / (float) contentHeight);
        return RangesKt.coerceAtMost(desiredScale, RangesKt.coerceAtLeast(maxScale, 0.01f));
    }

    public final float computeBoundedScale(
            float userScale,
            float suggestedScale,
            int contentWidth,
            int contentHeight,
            int viewportWidth,
            int viewportHeight) {
        // Only suggestedScale is clamped; userScale multiplies it unclamped, so the product can
        // fall outside 0.5..1.5 before the fit cap applies.
        float desiredScale = userScale * clampScale(suggestedScale);

        if (contentWidth <= 0 || contentHeight <= 0 || viewportWidth <= 0 || viewportHeight <= 0) {
            return desiredScale;
        }

        float maxScale = Math.min(
                (float) viewportWidth / (float) contentWidth,
                (float) viewportHeight / (float) contentHeight);
        return RangesKt.coerceAtMost(desiredScale, RangesKt.coerceAtLeast(maxScale, 0.01f));
    }

    public final float computeMinScale(
            float overlayScale,
            float sourceShortEdge,
            int stageWidth,
            int stageHeight,
            int photoWidth,
            int photoHeight,
            boolean eraseMode) {
        float safeOverlayScale = clampScale(overlayScale);
        // Without a usable source edge or photo size, the clamped overlay scale is returned as it
        // is.
        if (sourceShortEdge <= 0f || photoWidth <= 0 || photoHeight <= 0) return safeOverlayScale;

        float imageShortEdge = Math.min(photoWidth, photoHeight);
        // Scales the overlay by the ratio of the photo's short edge to the source short edge; for
        // example, a 3000-pixel short edge against a source edge of 1000 at overlay scale 1 gives
        // 3.
        float minSourceScale = (imageShortEdge / sourceShortEdge) * safeOverlayScale;

        if (stageWidth <= 0 || stageHeight <= 0) return minSourceScale;

        // eraseMode swaps which stage side each photo side is divided by; the smallest of these
        // ratios and minSourceScale wins, and the result is floored at 1e-6 so it stays positive.
        float safeScale = Math.min(
                minSourceScale,
                Math.min(
                        (float) photoWidth / (float) (eraseMode ? stageHeight : stageWidth),
                        (float) photoHeight / (float) (eraseMode ? stageWidth : stageHeight)));

        return RangesKt.coerceAtLeast(safeScale, 1.0E-6f);
    }

    /**
     * A template with a fixed scale spans that share of the parent's width (of its height when the
     * watermark is turned landscape), times the user's scale, and never overflows the parent.
     */
    public final float computeFixedScale(
            float userScale,
            float fixedScale,
            int contentWidth,
            int contentHeight,
            int viewportWidth,
            int viewportHeight,
            boolean landscape) {
        // For example, fixedScale 0.5 with a span of 1000 and a content width of 250 gives 2
        // before the user scale and the fit cap are applied.
        int spanWidth = landscape ? viewportHeight : viewportWidth;
        int spanHeight = landscape ? viewportWidth : viewportHeight;
        if (contentWidth <= 0 || contentHeight <= 0 || spanWidth <= 0 || spanHeight <= 0) {
            return clampScale(userScale);
        }
        float desiredScale = spanWidth * fixedScale / contentWidth * clampScale(userScale);
        float maxScale = Math.min(
                (float) spanWidth / (float) contentWidth,
                (float) spanHeight / (float) contentHeight);
        return RangesKt.coerceAtMost(desiredScale, RangesKt.coerceAtLeast(maxScale, 0.01f));
    }

    public final float clampScale(float scale) {
        // Infinite or NaN input falls back to 1 instead of being clamped.
        if (Float.isInfinite(scale) || Float.isNaN(scale)) return 1f;
        return RangesKt.coerceIn(scale, 0.5f, 1.5f);
    }

    public final float progressToScale(int progress) {
        // The slider's 0..100 maps linearly onto 0.5..1.5; for example, 30 gives 0.8.
        return 0.5f + (RangesKt.coerceIn(progress, 0, 100) * 1f / 100);
    }

    public final int scaleToProgress(float scale) {
        // The inverse of progressToScale, with rounding; for example, scale 0.834 gives
        // round(33.4) = 33.
        return RangesKt.coerceIn(
                MathKt.roundToInt((RangesKt.coerceIn(scale, 0.5f, 1.5f) - 0.5f) / 1.0f * 100),
                0, 100);
    }
}
