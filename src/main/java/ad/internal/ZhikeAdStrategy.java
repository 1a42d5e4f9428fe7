/*
 * Loads and shows an ad from a single source, the zhike platform entry, with no fallback to other
 * entries. load builds a PosInfoBean from the position id and the SDK app id, asks the
 * ZhikeSplashAd holder for a loader and starts it with an AdapterLoadCallback. When loading
 * completes, onAdReady either shows the ad and sets adReady or reports an error, and adReady then
 * gates show and the shake-triggered refresh.
 */
package ad.internal;

import com.bravalia.ad.BHAdSdk;
import com.bravalia.ad.ad.adapter.AdapterAdLoader;
import com.bravalia.ad.ad.bean.AdPlatforms;
import com.bravalia.ad.api.bean.PosInfoBean;
import com.bravalia.ad.util.ALog;

/**
 * 知客 广告 策略
 */
public class ZhikeAdStrategy extends BaseAd2 {

    public boolean adReady = false;
    public AdapterLoadCallback loadCallback;

    public ZhikeAdStrategy(String posId, ZhikeSplashAd zhikeSplashAd) {
        super(posId, zhikeSplashAd);
    }

    @Override
    public void load() {
        //指哪打哪，不需要多次分发
        try {
            PosInfoBean posInfoBean = buildPosInfo();
            // A ClassCastException or any other throw here ends in the catch below with the same
            // message as a null loader.
            AdapterAdLoader adapterAdLoader = ((ZhikeSplashAd) adHolder).createAdapterLoader(posId, posInfoBean);
            if (adapterAdLoader != null) {
                ALog.i(className, " createAdapterLoader succeed " + adapterAdLoader.getClass().getSimpleName());
                // loadCallback is assigned before loadAdObject, so a callback that fires during that
                // call already finds it.
                loadCallback = new AdapterLoadCallback(adapterAdLoader, () -> onAdReady());
                adapterAdLoader.loadAdObject(posInfoBean, loadCallback);
                posAdMap.put(posInfoBean, loadCallback);
            } else {
                notifyError("adapterAdLoader is null");
            }
        } catch (Throwable e) {
            notifyError("adapterAdLoader is null");
        }
    }

    @Override
    public void show() {
        try {
            if (isDestroyed() || isLoaded()) {
                return;
            }
            showLoadedAd();
        } catch (Throwable e) {
            notifyError("showad is error" + e.getMessage());
        }
    }

    @Override
    public void refresh() {
        try {
            // adReady is only set in onAdReady after loadCallback has been checked for null, so
            // the dereference here has a callback.
            if (adReady) {
                //知客摇一摇
                loadCallback.getLoader().shakeClick();
            }
        } catch (Throwable e) {
        }
    }

    public final void showLoadedAd() {
        try {
            if (adReady) {
                loadCallback.getLoader().showAdObject();
            } else {
                notifyError("all third ad no data");
            }
        } catch (Throwable e) {
            notifyError("showad is error" + e.getMessage());
        }
    }

    public final PosInfoBean buildPosInfo() {
        String appId = BHAdSdk.getInstance().getAppId();
        PosInfoBean posInfoBean = new PosInfoBean();
        posInfoBean.setPosId(posId);
        posInfoBean.setPosPlatform(AdPlatforms.zhike.name());
        posInfoBean.setAppid(appId);
        // The position id and the app id are reused as the third-party pos id and app id.
        posInfoBean.setThirdPosId(posId);
        posInfoBean.setThirdAppId(appId);
        return posInfoBean;
    }

    public final void onAdReady() {
        // Unlike the list strategy, a failed load reports an error at once, because there is no
        // next entry to try.
        if (isDestroyed() || loadCallback == null || !loadCallback.isLoadSucceed()) {
            notifyError("all third ad no data");
            return;
        }
        adReady = true;
        loadCallback.getLoader().showAdObject();
    }
}
