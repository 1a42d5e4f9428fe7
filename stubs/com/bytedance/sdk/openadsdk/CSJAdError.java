// Stand-in for com.bytedance.sdk.openadsdk.CSJAdError (Pangle / CSJ ad SDK).
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    /** The SDK's "no ad" code. */
    public static final int NO_FILL = 20001;

    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() { return code; }
    public String getMsg() { return msg; }
}
