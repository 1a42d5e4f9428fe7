/*
 * Splash ad holder that, unless fallbackEnabled is set, builds the zhike loader by reflection and
 * uses ZhikeAdStrategy; with the flag set, both choices go to the BaseAd defaults.
 */
package ad.internal;

import com.bravalia.ad.ad.BaseAd;
import com.bravalia.ad.ad.adapter.AdapterAdLoaderImp;
import com.bravalia.ad.ad.bean.AdPlatforms;
import com.bravalia.ad.ad.impl.BHSplashAd;
import com.bravalia.ad.api.bean.PosInfoBean;
import com.bravalia.ad.util.ClassUtil;

/**
 * 知客 广告 对象
 */
public class ZhikeSplashAd extends BaseAd {

    //是否走平台逻辑
    public boolean fallbackEnabled = false;

    public ZhikeSplashAd(BHSplashAd splashAd) {
        super(splashAd);
    }

    @Override
    public AdapterAdLoaderImp createAdapterLoader(String posId, PosInfoBean posInfo) {
        try {
            //兼容 平台文件
            if (fallbackEnabled) {
                return super.createAdapterLoader(posId, posInfo);
            }
            // The loader class name comes from AdPlatformClassRegistry by platform name; a missing
            // or empty name, a failed instantiation or a failed cast all return null.
            String adLoaderClass = (String) AdPlatformClassRegistry.splashLoaderClasses.get(AdPlatforms.zhike.name());
            if (adLoaderClass != null && !adLoaderClass.isEmpty()) {
                Object adLoaderObject = ClassUtil.createInstanceByClass(adLoaderClass);
                if (adLoaderObject != null) {
                    AdapterAdLoaderImp as = (AdapterAdLoaderImp) adLoaderObject;
                    as.setAd(ad);
                    return as;
                }
            }
        } catch (Throwable e) {
            return null;
        }
        return null;
    }

    @Override
    public BaseAd2 createStrategy(String posId) {
        // The flag is read when the strategy is created, so setFallbackEnabled must be called
        // before createStrategy to change which strategy is used.
        if (!fallbackEnabled) {
            return new ZhikeAdStrategy(posId, this);
        }
        return super.createStrategy(posId);
    }

    //设置是用 平台配置 还是 自定义配置
    public void setFallbackEnabled(boolean fallbackEnabled) {
        this.fallbackEnabled = fallbackEnabled;
    }
}
