// Stand-in for com.baidu.location.LocationClientOption (Baidu Location SDK): holds the request
// settings; the stand-in LocationClient reads coordinate type, altitude, address and POI flags.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors, Fuzzy_Locating }

    public enum FirstLocType { SPEED_IN_FIRST_LOC, ACCURACY_IN_FIRST_LOC }

    boolean openGps;
    String coorType = "gcj02";
    int scanSpan;
    boolean needAltitude;
    boolean needAddress;
    boolean ignoreKillProcess = true;
    boolean needNewVersionRgc;
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    FirstLocType firstLocType = FirstLocType.SPEED_IN_FIRST_LOC;
    int wifiCacheTimeOut;
    boolean needPoiList;

    public void setOpenGps(boolean v) { openGps = v; }
    public void setCoorType(String v) { coorType = v; }
    public String getCoorType() { return coorType; }
    public void setScanSpan(int v) { scanSpan = v; }
    public int getScanSpan() { return scanSpan; }
    public void setIsNeedAltitude(boolean v) { needAltitude = v; }
    public void setIsNeedAddress(boolean v) { needAddress = v; }
    public void setIgnoreKillProcess(boolean v) { ignoreKillProcess = v; }
    public void setNeedNewVersionRgc(boolean v) { needNewVersionRgc = v; }
    public void setLocationMode(LocationMode v) { locationMode = v; }
    public void setFirstLocType(FirstLocType v) { firstLocType = v; }
    public void setWifiCacheTimeOut(int v) { wifiCacheTimeOut = v; }
    public void setIsNeedLocationPoiList(boolean v) { needPoiList = v; }
}
