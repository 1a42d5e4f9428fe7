// Stand-in for com.bravalia.ad.ad.listener.DeviceParamsController (the maker's ad SDK): the app's
// answers about device identifiers.
package com.bravalia.ad.ad.listener;

public abstract class DeviceParamsController {
    public abstract boolean isCanUsePhoneState();
    public abstract String getImei();
    public abstract String getAndroidId();
    public abstract String getImsi();
    public abstract boolean isCanUseWifiState();
    public abstract String getMacAddress();
}
