/*
 * Answers platform queries from a PosInfoBean and forwards release calls to an AdapterAdLoaderImp,
 * both given at construction and never replaced.
 */
package ad.internal;

import com.bravalia.ad.ad.adapter.AdapterAdLoaderImp;
import com.bravalia.ad.ad.bean.BHUnifiedAdInfo;
import com.bravalia.ad.api.bean.PosInfoBean;

public abstract class AbstractAdInfo implements BHUnifiedAdInfo {
    private PosInfoBean mPosInfo;
    private AdapterAdLoaderImp mAdAdapter;

    /**
     * Either argument may be null: the getters then return null, isReleased returns false and
     * release does nothing.
     */
    public AbstractAdInfo(PosInfoBean posInfo, AdapterAdLoaderImp adAdapter) {
        mPosInfo = posInfo;
        mAdAdapter = adAdapter;
    }

    @Override
    public String getPlatform() {
        return mPosInfo != null ? mPosInfo.getPosPlatform() : null;
    }

    @Override
    public int getPlatformIcon() {
        // No icon is provided here; the value is 0 unless a subclass overrides it.
        return 0;
    }

    @Override
    public String getPlatformPosId() {
        return mPosInfo != null ? mPosInfo.getThirdPosId() : null;
    }

    @Override
    public boolean isReleased() {
        return mAdAdapter != null && mAdAdapter.isReleased();
    }

    @Override
    public void release() {
        if (mAdAdapter != null) {
            mAdAdapter.release();
        }
    }
}
