// Stand-in for com.baidu.lbsapi.auth.LBSAuthManager (Baidu LBS auth): keeps the privacy mode and
// device id handed to it; no licence server is contacted.
package com.baidu.lbsapi.auth;

import android.content.Context;

public class LBSAuthManager {
    private static LBSAuthManager instance;
    private boolean privacyMode;
    private String androidId;

    private LBSAuthManager() {}

    public static synchronized LBSAuthManager getInstance(Context context) {
        if (instance == null) instance = new LBSAuthManager();
        return instance;
    }

    public void setPrivacyMode(boolean privacyMode) {
        this.privacyMode = privacyMode;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }
}
