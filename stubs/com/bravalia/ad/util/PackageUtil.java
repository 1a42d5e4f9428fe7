// Stand-in for com.bravalia.ad.util.PackageUtil (the maker's ad SDK).
package com.bravalia.ad.util;

import android.content.Context;

public class PackageUtil {
    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }
}
