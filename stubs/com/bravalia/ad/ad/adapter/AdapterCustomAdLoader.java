// Stand-in for com.bravalia.ad.ad.adapter.AdapterCustomAdLoader (the maker's ad SDK): base of the
// self-served ad loaders. Self-served material comes from the ad server, which the stand-ins never
// reach, so a load reports failure (no fill) on the main thread and there is no material to show.
package com.bravalia.ad.ad.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravalia.ad.ad.bean.BHAdInfo;
import com.bravalia.ad.ad.bean.Cs;
import com.bravalia.ad.ad.impl.BHAd;
import com.bravalia.ad.ad.listener.BHAdListener;
import com.bravalia.ad.ad.listener.BHBannerAdListener;
import com.bravalia.ad.api.bean.PosInfoBean;
import com.bravalia.ad.custom_ad.http.CustomAdPosResult;
import com.bravalia.ad.exception.BHAdError;
import com.bravalia.ad.image.ImageLoader;

public abstract class AdapterCustomAdLoader<I extends BHAdInfo, L extends BHAdListener, A extends BHAd> extends AdapterAdLoaderImp {
    protected final String TAG = getClass().getSimpleName();
    protected A mAd;
    protected PosInfoBean mPosInfo;
    protected CustomAdPosResult mAdObject;
    protected ImageLoader mImageLoader = new ImageLoader();
    private boolean showAd;

    public abstract I createAdInfo();

    public abstract void readyAdView();

    @SuppressWarnings("unchecked")
    @Override
    public void setAd(BHAd ad) {
        super.setAd(ad);
        mAd = (A) ad;
    }

    @Override
    public void loadAdObject(PosInfoBean posInfo, AdapterAdLoaderCallback callback) {
        mPosInfo = posInfo;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mAdObject == null) {
                callback.onLoadAdObjectFailed(posInfo);
            } else {
                callback.onLoadAdObjectSucceed(posInfo);
            }
        });
    }

    @Override
    public void showAdObject() {
        if (isReleased()) return;
        if (mAdObject == null) {
            onAdFailedListener(new BHAdError(BHAdError.NO_FILL, "all third ad no data"));
            return;
        }
        showAd = true;
        readyAdView();
        renderView();
    }

    public void renderView() {}

    public Context getContext() { return mAd != null ? mAd.getContext() : null; }

    public boolean isShowAd() { return showAd; }

    private BHBannerAdListener bannerListener() {
        BHAdListener l = mAd != null ? mAd.getAdListener() : null;
        return l instanceof BHBannerAdListener ? (BHBannerAdListener) l : null;
    }

    public void adClickSource(Cs source) { BHBannerAdListener l = bannerListener(); if (l != null) l.onAdClick(createAdInfo()); }
    public void onAdExposeListener() { BHBannerAdListener l = bannerListener(); if (l != null) l.onAdExpose(createAdInfo()); }
    public void onAdReadyListener() { BHBannerAdListener l = bannerListener(); if (l != null) l.onAdReady(createAdInfo()); }
    public void onAdCloseListener() { BHBannerAdListener l = bannerListener(); if (l != null) l.onAdClose(createAdInfo()); }

    public void onAdFailedListener(BHAdError error) {
        BHAdListener l = mAd != null ? mAd.getAdListener() : null;
        if (l != null) l.onAdFailed(error);
    }
}
