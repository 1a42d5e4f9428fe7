// Stand-in for com.bravalia.ad.ad.adapter.ThirdSdkInit (the maker's ad SDK): base of a platform's
// SDK initialiser (found by class name; none ships with the stand-ins).
package com.bravalia.ad.ad.adapter;

import android.content.Context;

public abstract class ThirdSdkInit {
    protected ThirdSdkInitCallback callback;

    public void setThirdSdkInitCallback(ThirdSdkInitCallback callback) { this.callback = callback; }

    public abstract String getPlatformType();

    public abstract void init(Context context, String appId);
}
