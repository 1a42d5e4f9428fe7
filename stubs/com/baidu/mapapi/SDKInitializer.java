// Stand-in for com.baidu.mapapi.SDKInitializer (Baidu Map SDK). Keeps the consent, key and device
// info; initialize() refuses without consent, as the SDK does. The search stand-ins check it.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static boolean agreePrivacy;
    private static String apiKey;
    private static CommonInfo commonInfo;
    private static Context context;

    public static void setAgreePrivacy(Context ctx, boolean agree) {
        agreePrivacy = agree;
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static void setCommonInfo(CommonInfo info) {
        commonInfo = info;
    }

    public static void initialize(Context ctx) {
        if (!agreePrivacy) {
            throw new IllegalStateException("BDMapSDKException: not agree privacyMode, please invoke SDKInitializer.setAgreePrivacy(Context, boolean) function");
        }
        context = ctx.getApplicationContext();
    }

    public static boolean isInitialized() {
        return context != null;
    }

    public static String getApiKey() {
        return apiKey;
    }
}
