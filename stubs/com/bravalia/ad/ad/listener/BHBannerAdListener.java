// Stand-in for com.bravalia.ad.ad.listener.BHBannerAdListener (the maker's ad SDK).
package com.bravalia.ad.ad.listener;

import com.bravalia.ad.ad.bean.BHAdInfo;

public abstract class BHBannerAdListener extends BHAdListener {
    public void onAdReceive(BHAdInfo info) {}
    public void onAdReady(BHAdInfo info) {}
    public void onAdExpose(BHAdInfo info) {}
    public void onAdClose(BHAdInfo info) {}
    public void onAdClick(BHAdInfo info) {}
}
