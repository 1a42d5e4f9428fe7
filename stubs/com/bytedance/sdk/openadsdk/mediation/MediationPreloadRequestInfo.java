// Stand-in for com.bytedance.sdk.openadsdk.mediation.MediationPreloadRequestInfo (Pangle / CSJ).
package com.bytedance.sdk.openadsdk.mediation;

import com.bytedance.sdk.openadsdk.AdSlot;

import java.util.List;

/**
 * Holds a preload request's ad type, slot and prime rit list.
 */
public class MediationPreloadRequestInfo {
    private final int adType;
    private final AdSlot adSlot;
    private final List<String> primeRitList;

    public MediationPreloadRequestInfo(int adType, AdSlot adSlot, List<String> primeRitList) {
        this.adType = adType;
        this.adSlot = adSlot;
        this.primeRitList = primeRitList;
    }

    public int getAdType() { return adType; }
    public AdSlot getAdSlot() { return adSlot; }
    public List<String> getPrimeRitList() { return primeRitList; }
}
