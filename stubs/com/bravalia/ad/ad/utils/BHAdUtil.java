// Stand-in for com.bravalia.ad.ad.utils.BHAdUtil (the maker's ad SDK): keeps the native pop-ups on
// screen; removeNativeAdPopHelper forgets one when it is dismissed.
package com.bravalia.ad.ad.utils;

import com.bravalia.ad.view.INativeAdPop;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class BHAdUtil {
    private static final Set<INativeAdPop> showing = Collections.newSetFromMap(new IdentityHashMap<>());

    public static synchronized void addNativeAdPopHelper(INativeAdPop pop) {
        showing.add(pop);
    }

    public static synchronized void removeNativeAdPopHelper(INativeAdPop pop) {
        showing.remove(pop);
    }
}
