// Stand-in for the common base of the maker's ad SDK ad types (com.bravalia.ad.ad.impl): the host
// activity, the position id and the listener.
package com.bravalia.ad.ad.impl;

import android.app.Activity;
import android.content.Context;

import com.bravalia.ad.ad.listener.BHAdListener;

public abstract class BHAd {
    protected final Activity activity;
    protected String adId;

    protected BHAd(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() { return activity; }
    public String getBHAdId() { return adId; }
    public void setBHAdId(String adId) { this.adId = adId; }

    public abstract BHAdListener getAdListener();
}
