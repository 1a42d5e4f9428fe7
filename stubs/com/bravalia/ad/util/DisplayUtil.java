// Stand-in for com.bravalia.ad.util.DisplayUtil (the maker's ad SDK): dp to px with the display density.
package com.bravalia.ad.util;

import android.content.Context;
import android.content.res.Resources;

import com.bravalia.ad.BHAdSdk;

public class DisplayUtil {
    public static int dp2px(int dp) {
        Context context = BHAdSdk.getInstance().getContext();
        float density = (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
