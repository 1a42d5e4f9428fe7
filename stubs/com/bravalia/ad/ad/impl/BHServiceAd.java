// Stand-in for com.bravalia.ad.ad.impl.BHServiceAd (the maker's ad SDK): the service banner. Its
// container holds the channel banner layout (bh_layout_channel_banner, with the close icon
// channel_banner_close_iv), hidden, so the app's close-icon handling finds its views; loads end in
// the no-fill error as for every banner.
package com.bravalia.ad.ad.impl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import ad.internal.LayoutIds;

public class BHServiceAd extends BHBannerAd {
    public BHServiceAd(Activity activity, ViewGroup host) {
        super(activity, host);
        LayoutInflater.from(activity).inflate(LayoutIds.bh_layout_channel_banner, container, true);
    }
}
