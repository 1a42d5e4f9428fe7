// Stand-in for com.bravalia.ad.ad.utils.BHAdUtil (the maker's ad SDK): the SDK's registry of native
// pop-ups on screen, filled by its native ad loaders. The stand-ins load no native ads, so there is
// never one to forget when a pop-up is dismissed.
package com.bravalia.ad.ad.utils;

import com.bravalia.ad.view.INativeAdPop;

public class BHAdUtil {
    public static void removeNativeAdPopHelper(INativeAdPop pop) {}
}
