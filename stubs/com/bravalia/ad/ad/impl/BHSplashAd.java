// Stand-in for com.bravalia.ad.ad.impl.BHSplashAd (the maker's ad SDK): a splash ad and its listener.
package com.bravalia.ad.ad.impl;

import android.app.Activity;

import com.bravalia.ad.ad.listener.BHAdListener;

public class BHSplashAd extends BHAd {
    private BHAdListener listener;

    public BHSplashAd(Activity activity) {
        super(activity);
    }

    public void setBHAdListener(BHAdListener listener) { this.listener = listener; }

    @Override
    public BHAdListener getAdListener() { return listener; }
}
