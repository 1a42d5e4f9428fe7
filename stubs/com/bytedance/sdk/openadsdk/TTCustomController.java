// Stand-in for com.bytedance.sdk.openadsdk.TTCustomController (Pangle / CSJ ad SDK): the app's
// privacy answers, with the SDK's defaults.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

public abstract class TTCustomController {
    public boolean isCanUseLocation() { return true; }
    public boolean isCanUsePhoneState() { return true; }
    public boolean isCanUseWifiState() { return true; }
    public boolean isCanUseAndroidId() { return true; }
    public String getAndroidId() { return null; }
    public String getDevOaid() { return null; }
    public String getMacAddress() { return null; }
    public boolean isCanUseWriteExternal() { return true; }
    public MediationPrivacyConfig getMediationPrivacyConfig() { return null; }
}
