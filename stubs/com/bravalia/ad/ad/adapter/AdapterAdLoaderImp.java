// Stand-in for com.bravalia.ad.ad.adapter.AdapterAdLoaderImp (the maker's ad SDK): loader base with
// the ad it serves, the pause state and release. mCloseBitmap64 is a 32x32 PNG close mark.
package com.bravalia.ad.ad.adapter;

import com.bravalia.ad.ad.impl.BHAd;

public abstract class AdapterAdLoaderImp implements AdapterAdLoader {
    public static String mCloseBitmap64 = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAj0lEQVR42tWXSwoAMQhDe/TcvLMdGBgSq40K7lrzoPW31jAD6RbREhgkuVU8BIEit4pTELjkvPh+GStA3tEBGAjhfAzgL6hyVnp7JrAo/oHACURQHPLv36RFsgFZENF0RAbEST2YA2B9AusntKbhjUJkL8UzmlF1O7YPJC1GshZDaYuxvMVi0mI1a7GcltoDl71MDoNEf7cAAAAASUVORK5CYII=";

    protected BHAd ad;
    private boolean released;
    private boolean actResume = true;

    public void setAd(BHAd ad) { this.ad = ad; }
    public boolean isReleased() { return released; }
    public boolean isActResume() { return actResume; }

    @Override public void shakeClick() {}
    @Override public void onPaused() { actResume = false; }
    @Override public void onResumed() { actResume = true; }
    @Override public void release() { released = true; }
}
