// Stand-in for com.bytedance.sdk.openadsdk.TTAdLoadType (Pangle / CSJ ad SDK).
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType { UNKNOWN, LOAD, PRELOAD }
