// Stand-in for com.bravalia.ad.ad.adapter.ThirdSdkInitCallback (the maker's ad SDK).
package com.bravalia.ad.ad.adapter;

public interface ThirdSdkInitCallback {
    void onSucceed(String platform);

    void onFailed(ThirdSdkInit init, String msg);
}
