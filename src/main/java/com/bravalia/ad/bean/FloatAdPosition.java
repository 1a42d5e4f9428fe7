/*
 * Top or bottom placement for a floating ad.
 */
package com.bravalia.ad.bean;

public enum  FloatAdPosition {
    TOP, BOTTOM;

    public static FloatAdPosition[] getAllPositions() {
        return new FloatAdPosition[]{ TOP, BOTTOM };
    }
}
