// Stand-in for com.baidu.mapapi.search.geocode.ReverseGeoCodeResult (Baidu Map SDK).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * The SDK result's city code and business circle are absent here, and AddressComponent lacks the
 * SDK's country fields.
 */
public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String town;
        public String street;
        public String streetNumber;
        public int adcode;
    }

    private String address;
    private String sematicDescription;
    private List<PoiInfo> poiList;
    private int adcode;
    private AddressComponent addressDetail;
    private LatLng location;

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getSematicDescription() { return sematicDescription; }
    public void setSematicDescription(String s) { this.sematicDescription = s; }
    public List<PoiInfo> getPoiList() { return poiList; }
    public void setPoiList(List<PoiInfo> poiList) { this.poiList = poiList; }
    public int getAdcode() { return adcode; }
    public void setAdcode(int adcode) { this.adcode = adcode; }
    public AddressComponent getAddressDetail() { return addressDetail; }
    public void setAddressDetail(AddressComponent detail) { this.addressDetail = detail; }
    public LatLng getLocation() { return location; }
    public void setLocation(LatLng location) { this.location = location; }
}
