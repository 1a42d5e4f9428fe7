// Stand-in for com.bravalia.ad.ad.bean.BHAdInfo (the maker's ad SDK): a loaded ad.
package com.bravalia.ad.ad.bean;

public interface BHAdInfo {
    String getPlatform();

    int getPlatformIcon();

    String getPlatformPosId();

    boolean isReleased();

    void release();
}
