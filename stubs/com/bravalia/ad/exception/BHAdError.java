// Stand-in for com.bravalia.ad.exception.BHAdError (the maker's ad SDK): an error code and message.
package com.bravalia.ad.exception;

import com.bravalia.ad.util.ALog;

public class BHAdError {
    /** What the SDK reports when no platform returned an ad. */
    public static final int NO_FILL = 10;

    private final int code;
    private final String msg;

    public BHAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int errorCode() { return code; }
    public String errorMsg() { return msg; }

    public void log() {
        ALog.e("BHAdError", code + ": " + msg);
    }
}
