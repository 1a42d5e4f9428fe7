// Stand-in for com.umeng.umcrash.custommapping.UAPMCustomMapping (Umeng APM 2.x, not served):
// custom key/value parameters attached to performance reports; kept in memory, never uploaded.
package com.umeng.umcrash.custommapping;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UAPMCustomMapping {
    private static final Map<String, String> params = new ConcurrentHashMap<>();

    public static boolean putStringParam(String key, String value) {
        if (key == null || value == null) return false;
        params.put(key, value);
        return true;
    }
}
