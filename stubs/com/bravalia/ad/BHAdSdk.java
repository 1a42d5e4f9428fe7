// Stand-in for com.bravalia.ad.BHAdSdk (the maker's ad SDK, not served). Keeps the settings handed
// to it; initBH reports, on the main thread, success for a context and a non-empty app id (there is
// no config server to ask). Every ad load of the stand-ins ends in the no-fill error. No network.
package com.bravalia.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravalia.ad.ad.listener.DeviceParamsController;

public class BHAdSdk {
    public abstract static class BHInitCallback {
        public abstract void onInitResult(boolean success);
    }

    private static final BHAdSdk INSTANCE = new BHAdSdk();
    private static volatile boolean initSuccess;

    private Context context;
    private String appId;
    private boolean debug;
    private String wxAppId;
    private String baseHttp;
    private boolean initLoadLocation = true;
    private boolean needLatLng = true;
    private DeviceParamsController deviceParamsController;

    public static BHAdSdk getInstance() {
        return INSTANCE;
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public Context getContext() { return context; }
    public String getAppId() { return appId; }
    public boolean isDebug() { return debug; }
    public void setBHDebug(boolean debug) { this.debug = debug; }
    public void setBHWxAppId(String wxAppId) { this.wxAppId = wxAppId; }
    public void setBHBaseHttp(String baseHttp) { this.baseHttp = baseHttp; }
    public void setIsInitLoadLocation(boolean load) { this.initLoadLocation = load; }
    public void noNeedLatLng() { this.needLatLng = false; }
    public void setDeviceParamsController(DeviceParamsController controller) { this.deviceParamsController = controller; }

    public void initBH(Context context, String appId, BHInitCallback callback) {
        boolean ok = context != null && appId != null && !appId.trim().isEmpty();
        if (ok) {
            this.context = context.getApplicationContext();
            this.appId = appId;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            initSuccess = ok;
            if (callback != null) callback.onInitResult(ok);
        });
    }
}
