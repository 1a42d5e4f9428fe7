// Stand-in for com.bravalia.ad.util.ALog (the maker's ad SDK): logs through android.util.Log while
// the SDK's debug flag is on; errors always.
package com.bravalia.ad.util;

import android.util.Log;

import com.bravalia.ad.BHAdSdk;

public class ALog {
    public static void i(String tag, String msg) { if (BHAdSdk.getInstance().isDebug()) Log.i(tag, String.valueOf(msg)); }
    public static void d(String tag, String msg) { if (BHAdSdk.getInstance().isDebug()) Log.d(tag, String.valueOf(msg)); }
    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
}
