/*
 * Implements the platform-describing and release parts of BHInterstitialAdInfo by reading the
 * position configuration and delegating to the adapter loader passed in. Either may be null: the
 * platform getters then return null, isReleased reports false, and release does nothing.
 */
package ad.internal;

import com.bravalia.ad.ad.adapter.AdapterAdLoaderImp;
import com.bravalia.ad.ad.bean.BHInterstitialAdInfo;
import com.bravalia.ad.api.bean.PosInfoBean;

public abstract class BaseInterstitialAd implements BHInterstitialAdInfo {

    /**
     * 可能为空，需要业务自身判空
     */
    private PosInfoBean mPosInfo;
    private AdapterAdLoaderImp mAdAdapter;

    public BaseInterstitialAd(PosInfoBean posInfo, AdapterAdLoaderImp baseAdAdapter) {
        mPosInfo = posInfo;
        mAdAdapter = baseAdAdapter;
    }


    /**
     * 获取平台标识
     */
    @Override
    public String getPlatform() {
        if (mPosInfo == null) {
            return null;
        }
        return mPosInfo.getPosPlatform();
    }

    /**
     * 获取平台图标
     */
    @Override
    public int getPlatformIcon() {
        // No icon is provided; 0 is returned for every position.
        return 0;
    }

    /**
     * 获取第三方广告id
     */
    @Override
    public String getPlatformPosId() {
        if (mPosInfo == null) {
            return null;
        }
        return mPosInfo.getThirdPosId();
    }

    /**
     * 是否已经注销
     */
    @Override
    public boolean isReleased() {
        // Without an adapter there is nothing to release, so the ad counts as not released.
        if (mAdAdapter == null) {
            return false;
        }
        return mAdAdapter.isReleased();
    }

    /**
     * 释放广告资源
     */
    @Override
    public void release() {
        if (mAdAdapter != null) {
            mAdAdapter.release();
        }
    }

}
