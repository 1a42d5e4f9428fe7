// Stand-in for com.bravalia.ad.api.ApiManager (the maker's ad SDK): its server calls. No network:
// reports are logged, file and config requests fetch nothing, and the dialog touch value (how often
// a touch on an ad dialog counts as a click) is 0.
package com.bravalia.ad.api;

import com.bravalia.ad.util.ALog;

public class ApiManager {
    public static void reportError(String code, String posId) {
        ALog.i("ApiManager", "reportError " + code + " posId=" + posId);
    }

    public static void reportErrorAndMsg(String code, String msg, String posId) {
        ALog.i("ApiManager", "reportError " + code + " " + msg + " posId=" + posId);
    }

    public static void requestFile(String appId) {}

    public static void getFInfo(String appId) {}

    public static int dialogTouchKeenValue() {
        return 0;
    }
}
