// Stand-in for com.bytedance.sdk.openadsdk.TTAdConfig (Pangle / CSJ ad SDK): the init settings.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;

public class TTAdConfig {
    private String appId, appName;
    private boolean useMediation, debug, supportMultiProcess;
    private int themeStatus;
    private MediationConfig mediationConfig;
    private TTCustomController customController;

    public String getAppId() { return appId; }
    public String getAppName() { return appName; }
    public TTCustomController getCustomController() { return customController; }

    public static class Builder {
        private final TTAdConfig c = new TTAdConfig();

        public Builder appId(String v) { c.appId = v; return this; }
        public Builder appName(String v) { c.appName = v; return this; }
        public Builder useMediation(boolean v) { c.useMediation = v; return this; }
        public Builder debug(boolean v) { c.debug = v; return this; }
        public Builder themeStatus(int v) { c.themeStatus = v; return this; }
        public Builder supportMultiProcess(boolean v) { c.supportMultiProcess = v; return this; }
        public Builder setMediationConfig(MediationConfig v) { c.mediationConfig = v; return this; }
        public Builder customController(TTCustomController v) { c.customController = v; return this; }

        /**
         * Returns the one config the builder edits, so later setter calls still change it; the
         * SDK's build creates a new TTAdConfig.
         */
        public TTAdConfig build() { return c; }
    }
}
