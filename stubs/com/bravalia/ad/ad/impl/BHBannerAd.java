// Stand-in for com.bravalia.ad.ad.impl.BHBannerAd (the maker's ad SDK). The banner lives in its own
// RelativeLayout container, added (hidden) to the host view group. Ads are an outside service: a
// load ends, on the main thread, in onAdFailed with the no-fill error, so showAd has nothing to show.
// No network.
package com.bravalia.ad.ad.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravalia.ad.ad.bean.AdSize;
import com.bravalia.ad.ad.listener.BHAdListener;
import com.bravalia.ad.ad.listener.BHBannerAdListener;
import com.bravalia.ad.exception.BHAdError;

public class BHBannerAd extends BHAd {
    protected final ViewGroup host;
    protected final RelativeLayout container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BHBannerAdListener listener;
    private String channel;
    private int closeIconSize;
    private boolean showCloseView;
    private int autoRefreshInterval;
    private AdSize adSize;
    private long timeout;
    private boolean noShow;
    private boolean released;

    public BHBannerAd(Activity activity, ViewGroup host) {
        super(activity);
        this.host = host;
        this.container = new RelativeLayout(activity);
        container.setVisibility(View.GONE);
        host.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public RelativeLayout getContainer() { return container; }
    public void setBHChannel(String channel) { this.channel = channel; }
    public void setCloseIconSize(int size) { this.closeIconSize = size; }
    public int getCloseIconSize() { return closeIconSize; }
    public void showCloseView() { this.showCloseView = true; }
    public boolean isShowCloseView() { return showCloseView; }
    public void setAutoRefreshInterval(int seconds) { this.autoRefreshInterval = seconds; }
    public void setAdSize(AdSize size) { this.adSize = size; }
    public void setTimeout(long millis) { this.timeout = millis; }
    /** Load without showing: the app calls showAd itself once the ad is ready. */
    public void doNoShow() { this.noShow = true; }
    public void setBHAdListener(BHBannerAdListener listener) { this.listener = listener; }

    @Override
    public BHAdListener getAdListener() { return listener; }

    public void loadBHAd() {
        if (released) return;
        handler.post(() -> {
            BHBannerAdListener l = listener;
            if (!released && l != null) l.onAdFailed(new BHAdError(BHAdError.NO_FILL, "all third ad no data"));
        });
    }

    /** Shows a loaded ad; the stand-in never has one. */
    public void showAd() {}

    public void release() {
        released = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
        host.removeView(container);
    }
}
