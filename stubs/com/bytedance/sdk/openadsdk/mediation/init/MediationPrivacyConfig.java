// Stand-in for com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig (Pangle / CSJ):
// privacy answers for the mediated networks, with the SDK's defaults.
package com.bytedance.sdk.openadsdk.mediation.init;

public abstract class MediationPrivacyConfig {
    public boolean isLimitPersonalAds() { return false; }
}
