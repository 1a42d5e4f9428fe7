// Stand-in for the mediation manager of com.bytedance.sdk.openadsdk (Pangle / CSJ ad SDK), as
// returned by TTAdSdk.getMediationManager(): preloading fetches nothing, as every load is a no-fill.
package com.bytedance.sdk.openadsdk.mediation;

import android.app.Activity;

import java.util.List;

public class IMediationManager {
    public void preload(Activity activity, List<MediationPreloadRequestInfo> requests, int parallelNum, int requestIntervalS) {}
}
