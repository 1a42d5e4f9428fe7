/*
 * Holds the base state for an ad position strategy: the position id, the holder whose ad listener
 * receives failures, the position configuration list, and a map whose values are
 * AdapterLoadCallback objects wrapping loaders. Subclasses supply load, show and refresh. Pause,
 * resume and destroy walk every map entry and forward the call to that entry's loader. After
 * destroy the map is empty and posId and adHolder are null, so notifyError needs adHolder to still
 * be set when it is called.
 */
package ad.internal;

import com.bravalia.ad.ad.AdHolder;
import com.bravalia.ad.ad.bean.AdPlatforms;
import com.bravalia.ad.exception.BHAdError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 广告位加载策略的基类，按广告位保存对应的加载器
 */
public abstract class BaseAd2 {
    public String posId;
    public AdHolder adHolder;
    public List posInfoList;

    public boolean destroyed;
    public boolean loaded;
    /**
     * Every value must be an AdapterLoadCallback with a non-null loader, because the loops below
     * cast each value and call its loader without checking.
     */
    public Map posAdMap;

    public String className;

    public String gdtName = AdPlatforms.gdt.name();
    public String bhName = AdPlatforms.bh.name();
    public String channelName = AdPlatforms.channel.name();


    public BaseAd2(String posId, AdHolder adHolder) {
        this.posId = posId;
        this.adHolder = adHolder;
        this.posAdMap = new HashMap();
        className = this.getClass().getSimpleName();
    }

    public List getPosInfoList() {
        return this.posInfoList;
    }

    public void setPosInfoList(List posList) {
        this.posInfoList = posList;
    }


    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public abstract void load();

    public abstract void show();

    public abstract void refresh();

    /**
     * The destroyed flag is set before any loader is released, so isDestroyed already reports true
     * while the release calls run; each loader is released before the map is cleared.
     */
    public void destroy() {
        this.destroyed = true;
        if (posAdMap != null) {
            Iterator mapIns = posAdMap.keySet().iterator();
            while (mapIns.hasNext()) {
                Object key = mapIns.next();
                AdapterLoadCallback tmpLc = (AdapterLoadCallback) posAdMap.get(key);
                tmpLc.getLoader().release();
            }
            posAdMap.clear();
        }
        posId = null;
        adHolder = null;
    }

    public boolean isDestroyed() {
        return this.destroyed;
    }


    /**
     * Does nothing on an empty map; otherwise pauses each loader in HashMap iteration order, which
     * is unspecified.
     */
    public void pauseAds() {
        if (posAdMap != null && posAdMap.size() > 0) {
            Iterator keys = posAdMap.keySet().iterator();
            while (keys.hasNext()) {
                AdapterLoadCallback instance = (AdapterLoadCallback) posAdMap.get(keys.next());
                instance.getLoader().onPaused();
            }
        }
    }

    public void resumeAds() {
        if (posAdMap != null && posAdMap.size() > 0) {
            Iterator keys = posAdMap.keySet().iterator();
            while (keys.hasNext()) {
                AdapterLoadCallback instance = (AdapterLoadCallback) posAdMap.get(keys.next());
                instance.getLoader().onResumed();
            }
        }
    }

    /**
     * Wraps msg in a BHAdError with a fixed code, logs it, then passes it to the listener of the
     * holder's ad; the holder, its ad and that listener must all be non-null.
     */
    public void notifyError(String msg) {
        BHAdError error = new BHAdError(10, msg);
        error.log();
        adHolder.getAd().getAdListener().onAdFailed(error);
    }


}
