// Stand-in for com.baidu.location.BDLocation (Baidu Location SDK): one location fix. Coordinates
// and altitude default to Double.MIN_VALUE ("none"), as in the SDK.
package com.baidu.location;

import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;
    /** Key check failed; the app falls back to the system location provider on it. */
    public static final int TypeServerCheckKeyError = 505;

    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private double altitude = Double.MIN_VALUE;
    private boolean hasAltitude;
    private float radius;
    private String coorType;
    private List<Poi> poiList;
    private int locType;
    private long timeStamp;
    private Address address = new Address.Builder().build();
    private PoiRegion poiRegion;
    private String locationDescribe;

    public double getLatitude() { return latitude; }
    public void setLatitude(double v) { latitude = v; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double v) { longitude = v; }

    public double getAltitude() { return altitude; }
    public void setAltitude(double v) {
        altitude = v;
        hasAltitude = true;
    }
    public boolean hasAltitude() { return hasAltitude; }

    public float getRadius() { return radius; }
    public void setRadius(float v) { radius = v; }
    public String getCoorType() { return coorType; }
    public void setCoorType(String v) { coorType = v; }
    public List<Poi> getPoiList() { return poiList; }
    public void setPoiList(List<Poi> v) { poiList = v; }
    public int getLocType() { return locType; }
    public void setLocType(int v) { locType = v; }
    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long v) { timeStamp = v; }
    public PoiRegion getPoiRegion() { return poiRegion; }
    public String getLocationDescribe() { return locationDescribe; }
    public void setLocationDescribe(String v) { locationDescribe = v; }

    public Address getAddress() { return address; }
    public void setAddr(Address v) { address = v == null ? new Address.Builder().build() : v; }
    public String getAddrStr() { return address.address; }
    public String getProvince() { return address.province; }
    public String getCity() { return address.city; }
    public String getDistrict() { return address.district; }
    public String getTown() { return address.town; }
    public String getStreet() { return address.street; }
    public String getStreetNumber() { return address.streetNumber; }
    public String getAdCode() { return address.adcode; }
}
