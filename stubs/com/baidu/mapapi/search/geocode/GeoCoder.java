// Stand-in for com.baidu.mapapi.search.geocode.GeoCoder (Baidu Map SDK). Reverse geocoding answers
// from the stand-ins' place table (core.PlaceTable): the nearest place gives the address, the places
// within the radius (nearest first, at most pageSize) the POI list. The result is delivered on the
// main thread; no network.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {}

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) return false;
        ReverseGeoCodeResult result = compute(option);
        handler.post(() -> {
            OnGetGeoCoderResultListener l = listener;
            if (!destroyed && l != null) l.onGetReverseGeoCodeResult(result);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Address, adcode, description and POI list all come from the nearest of the 13 table places,
     * up to 30 km off, not from the point itself as on the SDK's server; option.newVersion is
     * never read.
     */
    private static ReverseGeoCodeResult compute(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.setLocation(option.location);
        SearchResult.ERRORNO setup = PlaceTable.setupError();
        if (setup != null) {
            result.error = setup;
            return result;
        }
        PlaceTable.Place nearest = PlaceTable.nearest(option.location);
        if (nearest == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
        detail.province = nearest.province;
        detail.city = nearest.city;
        detail.district = nearest.district;
        detail.town = nearest.town;
        detail.street = nearest.street;
        detail.streetNumber = nearest.streetNumber;
        detail.adcode = nearest.adcode;
        result.setAddressDetail(detail);
        result.setAddress(nearest.address());
        result.setAdcode(nearest.adcode);
        int distance = nearest.toPoiInfo(option.location).distance;
        result.setSematicDescription(nearest.name + "附近" + distance + "米");
        result.setPoiList(PlaceTable.within(option.location, option.radius, Math.max(1, option.pageSize)));
        return result;
    }
}
