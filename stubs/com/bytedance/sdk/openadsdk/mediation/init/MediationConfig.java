// Stand-in for com.bytedance.sdk.openadsdk.mediation.init.MediationConfig (Pangle / CSJ).
package com.bytedance.sdk.openadsdk.mediation.init;

/**
 * Carries one open-adn-test flag, set by Builder.
 */
public class MediationConfig {
    private boolean openAdnTest;

    public boolean isOpenAdnTest() { return openAdnTest; }

    public static class Builder {
        private final MediationConfig config = new MediationConfig();

        public Builder setOpenAdnTest(boolean v) { config.openAdnTest = v; return this; }

        public MediationConfig build() { return config; }
    }
}
