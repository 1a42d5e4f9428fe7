/*
 * Common base for native ad info objects. Platform and third-party position id are read from the
 * PosInfoBean, and resume state, release state and release are delegated to the adapter. Either
 * may be null, in which case fixed defaults are returned.
 */
package ad.internal;

import com.bravalia.ad.ad.adapter.AdapterAdLoaderImp;
import com.bravalia.ad.ad.bean.BHNativeAdInfo;
import com.bravalia.ad.api.bean.PosInfoBean;

public abstract class BaseNativeAdInfo implements BHNativeAdInfo {

    private PosInfoBean mPosInfo;
    private AdapterAdLoaderImp mAdAdapter;

    public BaseNativeAdInfo(PosInfoBean posInfo , AdapterAdLoaderImp adAdapter) {
        this.mPosInfo = posInfo;
        this.mAdAdapter = adAdapter;
    }

    @Override
    public String getPlatform() {
        return mPosInfo != null ? mPosInfo.getPosPlatform() : null;
    }

    @Override
    public int getPlatformIcon() {
        // 0 for every platform unless a subclass overrides it.
        return 0;
    }

    @Override
    public String getPlatformPosId() {
        return mPosInfo != null ? mPosInfo.getThirdPosId() : null;
    }

    @Override
    public boolean isActResume() {
        // Without an adapter the ad counts as resumed and, below, as not released.
        return mAdAdapter != null ? mAdAdapter.isActResume() : true;
    }

    @Override
    public boolean isReleased() {
        return mAdAdapter != null ? mAdAdapter.isReleased() : false;
    }

    @Override
    public void release() {
        // Once the adapter reports itself released, later calls do not reach it again.
        if(mAdAdapter != null && !isReleased()) {
            mAdAdapter.release();
        }
    }
}
