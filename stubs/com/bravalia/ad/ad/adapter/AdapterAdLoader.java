// Stand-in for com.bravalia.ad.ad.adapter.AdapterAdLoader (the maker's ad SDK): loads one platform's ad.
package com.bravalia.ad.ad.adapter;

import com.bravalia.ad.api.bean.PosInfoBean;

public interface AdapterAdLoader {
    void loadAdObject(PosInfoBean posInfo, AdapterAdLoaderCallback callback);

    void showAdObject();

    void shakeClick();

    void onPaused();

    void onResumed();

    void release();
}
