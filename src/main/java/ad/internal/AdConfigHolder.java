/*
 * Lazily created process-wide holder for the current report object, ad position result and ad
 * event listener, set and read through plain accessors. clear resets the listener and the position
 * result but keeps the report.
 */
package ad.internal;

import com.bravalia.ad.custom_ad.CustomReport;
import com.bravalia.ad.custom_ad.http.CustomAdPosResult;

/**
 * 广告配置-缓存
 */
public class AdConfigHolder {

    /**
     * volatile is what makes the double-checked locking in getInstance correct, because other
     * threads never see a partly constructed instance.
     */
    public volatile static AdConfigHolder instance;

    public static AdConfigHolder getInstance() {
        if(instance == null) {
            synchronized (AdConfigHolder.class) {
                if(instance == null) {
                    instance = new AdConfigHolder();
                }
            }

        }
        return instance;
    }

    public CustomReport report;
    public CustomAdPosResult adPosResult;
    public AdEventListener listener;

    public CustomReport getReport() {
        return report;
    }

    public AdEventListener getListener() {
        return listener;
    }

    public CustomAdPosResult getAdPosResult() {
        return adPosResult;
    }

    public void setReport(CustomReport report) {
        this.report = report;
    }

    public void setAdPosResult(CustomAdPosResult adPosResult) {
        this.adPosResult = adPosResult;
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void clear() {
        this.listener = null;
        this.adPosResult = null;
    }
}
