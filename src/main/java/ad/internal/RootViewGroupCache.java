/*
 * Process-wide static map from ad key to RootTouchViewGroup. Get, put and remove each swallow any
 * exception, and get returns null both for a missing key and on error. No locking is done.
 */
package ad.internal;

import com.bravalia.ad.view.RootTouchViewGroup;

import java.util.HashMap;

/**
 * 广告层-缓存
 */
public abstract class RootViewGroupCache {

    /**
     * Entries stay, holding strong references to their views, until removeGroup is called with the
     * same key.
     */
    public static HashMap groupMap = new HashMap();

    public static void removeGroup(String adKey) {
        try {
            groupMap.remove(adKey);
        } catch (Throwable e) {

        }
    }

    public static RootTouchViewGroup getGroup(String adKey) {
        try {
            return (RootTouchViewGroup) groupMap.get(adKey);
        } catch (Throwable e) {
            return null;
        }
    }

    public static void putGroup(String adKey, RootTouchViewGroup viewGroup) {
        try {
            groupMap.put(adKey, viewGroup);
        } catch (Throwable e) {

        }
    }

}
