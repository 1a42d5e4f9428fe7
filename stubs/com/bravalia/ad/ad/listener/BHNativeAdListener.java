// Stand-in for com.bravalia.ad.ad.listener.BHNativeAdListener (the maker's ad SDK).
package com.bravalia.ad.ad.listener;

import com.bravalia.ad.ad.bean.BHNativeAdInfo;

public abstract class BHNativeAdListener extends BHAdListener {
    public void onAdClose(BHNativeAdInfo info) {}
}
