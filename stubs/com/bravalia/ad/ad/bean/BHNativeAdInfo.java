// Stand-in for com.bravalia.ad.ad.bean.BHNativeAdInfo (the maker's ad SDK).
package com.bravalia.ad.ad.bean;

public interface BHNativeAdInfo extends BHAdInfo {
    boolean isActResume();
}
