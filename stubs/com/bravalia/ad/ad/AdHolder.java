// Stand-in for com.bravalia.ad.ad.AdHolder (the maker's ad SDK): what a load strategy works for.
package com.bravalia.ad.ad;

import com.bravalia.ad.ad.adapter.AdapterAdLoader;
import com.bravalia.ad.ad.impl.BHAd;
import com.bravalia.ad.api.bean.PosInfoBean;

public interface AdHolder {
    BHAd getAd();

    AdapterAdLoader createAdapterLoader(String posId, PosInfoBean posInfo);
}
