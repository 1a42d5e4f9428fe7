// Stand-in for com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot (Pangle / CSJ).
package com.bytedance.sdk.openadsdk.mediation.ad;

/**
 * Carries one bid-notify flag, set by Builder.
 */
public class MediationAdSlot {
    private boolean bidNotify;

    public boolean isBidNotify() { return bidNotify; }

    public static class Builder {
        private final MediationAdSlot slot = new MediationAdSlot();

        public Builder setBidNotify(boolean v) { slot.bidNotify = v; return this; }

        public MediationAdSlot build() { return slot; }
    }
}
