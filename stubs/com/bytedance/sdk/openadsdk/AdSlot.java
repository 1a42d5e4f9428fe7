// Stand-in for com.bytedance.sdk.openadsdk.AdSlot (Pangle / CSJ ad SDK): an ad request.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class AdSlot {
    private String codeId;
    private int imgAcceptedWidth, imgAcceptedHeight;
    private float expressViewWidth, expressViewHeight;
    private MediationAdSlot mediationAdSlot;
    private TTAdLoadType adLoadType = TTAdLoadType.UNKNOWN;

    public String getCodeId() { return codeId; }
    public int getImgAcceptedWidth() { return imgAcceptedWidth; }
    public int getImgAcceptedHeight() { return imgAcceptedHeight; }
    public float getExpressViewAcceptedWidth() { return expressViewWidth; }
    public float getExpressViewAcceptedHeight() { return expressViewHeight; }
    public MediationAdSlot getMediationAdSlot() { return mediationAdSlot; }
    public TTAdLoadType getAdLoadType() { return adLoadType; }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) { slot.codeId = codeId; return this; }
        public Builder setImageAcceptedSize(int width, int height) { slot.imgAcceptedWidth = width; slot.imgAcceptedHeight = height; return this; }
        public Builder setExpressViewAcceptedSize(float width, float height) { slot.expressViewWidth = width; slot.expressViewHeight = height; return this; }
        public Builder setMediationAdSlot(MediationAdSlot m) { slot.mediationAdSlot = m; return this; }
        public Builder setAdLoadType(TTAdLoadType type) { slot.adLoadType = type; return this; }

        /**
         * Returns the same AdSlot each time, so setters called after build still change it; the
         * SDK's build makes a new AdSlot from the builder's fields.
         */
        public AdSlot build() { return slot; }
    }
}
