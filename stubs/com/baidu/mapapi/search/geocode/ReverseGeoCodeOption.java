// Stand-in for com.baidu.mapapi.search.geocode.ReverseGeoCodeOption (Baidu Map SDK).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng location;
    /**
     * Never read here; in the SDK, 1 asks for its newer data.
     */
    int newVersion;
    int pageSize = 10;
    int radius = 1000;

    public ReverseGeoCodeOption location(LatLng location) { this.location = location; return this; }
    public ReverseGeoCodeOption newVersion(int newVersion) { this.newVersion = newVersion; return this; }
    public ReverseGeoCodeOption pageSize(int pageSize) { this.pageSize = pageSize; return this; }
    public ReverseGeoCodeOption radius(int radius) { this.radius = radius; return this; }
}
