// Stand-in for com.bytedance.sdk.openadsdk.CSJSplashAd (Pangle / CSJ ad SDK): the stand-in never
// loads one, so there is nothing to show.
package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

public class CSJSplashAd {
    public void showSplashView(ViewGroup container) {}
}
