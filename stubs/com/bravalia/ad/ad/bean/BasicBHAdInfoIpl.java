// Stand-in for com.bravalia.ad.ad.bean.BasicBHAdInfoIpl (the maker's ad SDK): ad info backed by the
// position and the loader that loaded it.
package com.bravalia.ad.ad.bean;

import com.bravalia.ad.ad.adapter.AdapterAdLoaderImp;
import com.bravalia.ad.api.bean.PosInfoBean;

public class BasicBHAdInfoIpl implements BHAdInfo {
    private final PosInfoBean posInfo;
    private final AdapterAdLoaderImp loader;

    public BasicBHAdInfoIpl(PosInfoBean posInfo, AdapterAdLoaderImp loader) {
        this.posInfo = posInfo;
        this.loader = loader;
    }

    @Override public String getPlatform() { return posInfo != null ? posInfo.getPosPlatform() : null; }
    @Override public int getPlatformIcon() { return 0; }
    @Override public String getPlatformPosId() { return posInfo != null ? posInfo.getThirdPosId() : null; }
    @Override public boolean isReleased() { return loader != null && loader.isReleased(); }
    @Override public void release() { if (loader != null) loader.release(); }
}
