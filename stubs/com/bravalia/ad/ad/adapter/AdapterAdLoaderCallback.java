// Stand-in for com.bravalia.ad.ad.adapter.AdapterAdLoaderCallback (the maker's ad SDK).
package com.bravalia.ad.ad.adapter;

import com.bravalia.ad.api.bean.PosInfoBean;

public interface AdapterAdLoaderCallback {
    void onLoadAdObjectFailed(PosInfoBean posInfo);

    void onLoadAdObjectSucceed(PosInfoBean posInfo);
}
