// Stand-in for com.umeng.umcrash.UMCrash (Umeng APM 2.x; the served apm 1.x has neither typed
// callbacks nor registerPerfCallback). Keeps the registered callbacks; with no crash collector and
// no upload here, nothing ever calls them.
package com.umeng.umcrash;

import com.efs.sdk.base.custommapping.IUMPerfCallback;

public class UMCrash {
    private static volatile IUMCrashCallbackWithType crashCallback;
    private static volatile IUMPerfCallback perfCallback;

    public static void registerUMCrashCallback(IUMCrashCallbackWithType callback) {
        crashCallback = callback;
    }

    public static void registerPerfCallback(IUMPerfCallback callback) {
        perfCallback = callback;
    }
}
