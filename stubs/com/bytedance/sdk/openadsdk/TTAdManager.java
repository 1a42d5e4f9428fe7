// Stand-in for com.bytedance.sdk.openadsdk.TTAdManager (Pangle / CSJ ad SDK).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    /** The version of the loaded ad plugin; the stand-in loads none. */
    public String getPluginVersion() {
        return null;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
