// Stand-in for com.bravalia.ad.view.INativeAdPop (the maker's ad SDK): a native ad shown in a pop-up.
package com.bravalia.ad.view;

import android.view.View;
import android.view.ViewGroup;

public interface INativeAdPop {
    boolean isReleased();

    String getPlatformPosId();

    String getPlatform();

    View getNativePopView();

    void render(ViewGroup container);

    boolean isActResume();

    void release();
}
