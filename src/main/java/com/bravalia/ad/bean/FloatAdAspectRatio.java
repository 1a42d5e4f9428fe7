/*
 * Three floating-ad ratios, each the first number divided by the second, for example RATIO_16_TO_7
 * ≈ 2.2857.
 */
package com.bravalia.ad.bean;

public enum  FloatAdAspectRatio {
    RATIO_5_TO_1(5.0f),
    RATIO_16_TO_7(16.0f / 7.0f),
    RATIO_1_TO_1(1.0f);

    private final float aspectRatio;

    FloatAdAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Builds a new array on each call, in declaration order.
     */
    public static FloatAdAspectRatio[] getAllRatios() {
        return new FloatAdAspectRatio[]{ RATIO_5_TO_1, RATIO_16_TO_7, RATIO_1_TO_1 };
    }
}
