// Stand-in for com.bravalia.ad.ad.bean.AdSize (the maker's ad SDK).
package com.bravalia.ad.ad.bean;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
