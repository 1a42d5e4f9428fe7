// Stand-in for com.umeng.umcrash.IUMCrashCallbackWithType (Umeng APM 2.x, not served; the served
// apm 1.x lacks it): supplies extra text for a crash report of the given type.
package com.umeng.umcrash;

public interface IUMCrashCallbackWithType {
    enum CrashType { CRASH_TYPE_NATIVE, CRASH_TYPE_JAVA, CRASH_TYPE_ANR, CRASH_TYPE_CUSTOM_LOG, CRASH_TYPE_BLOCK }

    String onCallback(CrashType type);
}
