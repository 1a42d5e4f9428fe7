// Stand-in for com.bravalia.ad.ad.BaseAd (the maker's ad SDK): holder of a splash ad; its strategy
// comes from ad.internal.AdFactory (the configured platform list). The platform loaders are absent
// (none ships with the stand-ins), so no loader is created.
package com.bravalia.ad.ad;

import com.bravalia.ad.ad.adapter.AdapterAdLoaderImp;
import com.bravalia.ad.ad.impl.BHAd;
import com.bravalia.ad.ad.impl.BHSplashAd;
import com.bravalia.ad.api.bean.PosInfoBean;

import ad.internal.AdFactory;
import ad.internal.BaseAd2;

public class BaseAd implements AdHolder {
    public BHSplashAd ad;

    public BaseAd(BHSplashAd ad) {
        this.ad = ad;
    }

    @Override
    public BHAd getAd() {
        return ad;
    }

    @Override
    public AdapterAdLoaderImp createAdapterLoader(String posId, PosInfoBean posInfo) {
        return null;
    }

    public BaseAd2 createStrategy(String posId) {
        return AdFactory.createAd(posId, this);
    }
}
