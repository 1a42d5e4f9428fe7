/*
 * Callbacks for one ad's lifecycle: close, error, click, exposure and reward.
 */
package ad.internal;

import com.bravalia.ad.exception.BHAdError;

/**
 * 广告-事件监听
 */
public interface AdEventListener {
    void onAdClose();
    void onAdError(BHAdError error);
    void onAdClick();
    void onAdExpose();
    void onAdReward();
}
