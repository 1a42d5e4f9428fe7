/*
 * Builds the loading strategy for an ad position from the configuration held by FunctionConfig.
 * When the position has at least one PosInfoBean and at least one platform is configured, it
 * returns a PlatformListAdStrategy holding that position list. Every other case yields null.
 */
package ad.internal;

import com.bravalia.ad.ad.AdHolder;
import com.bravalia.ad.api.FunctionConfig;
import com.bravalia.ad.api.bean.PlatformInfoBean;
import com.bravalia.ad.api.bean.PosInfoBean;

import java.util.List;

/**
 * 工厂方法
 */
public abstract class AdFactory {

    /**
     * 创建广告位对应的策略
     *
     * @param posId 广告位id
     * @param holder 广告
     */
    public static BaseAd2 createAd(String posId, AdHolder holder) {

        // Null inputs give null rather than an exception, so callers must check the result.
        if (posId == null || holder == null) {
            return null;
        }

        List<PlatformInfoBean> platformInfos = FunctionConfig.instance().getPlatformInfo();
        List<PosInfoBean> posInfos = FunctionConfig.instance().getPosInfo(posId);


        if (posInfos != null && posInfos.size() > 0) {
            if (platformInfos == null || platformInfos.size() <= 0) {
                return null;
            }
            // 固定返回 PlatformListAdStrategy
            PlatformInfoBean platformInfoBean = platformInfos.get(0);

            BaseAd2 iAdStrategy = new PlatformListAdStrategy(posId, holder);
            iAdStrategy.setPosInfoList(posInfos);
            return iAdStrategy;
        }
        return null;
    }
}
