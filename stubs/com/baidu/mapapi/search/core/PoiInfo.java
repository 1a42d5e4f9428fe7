// Stand-in for com.baidu.mapapi.search.core.PoiInfo (Baidu Map SDK): one place of a search result.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * The SDK's phone number, postcode and type fields are absent here.
 */
public class PoiInfo {
    public String name;
    public String uid;
    public String address;
    public String city;
    public String area;
    public LatLng location;
    public int distance;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public LatLng getLocation() { return location; }
    public void setLocation(LatLng location) { this.location = location; }
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
}
