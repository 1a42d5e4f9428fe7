// Stand-in for com.baidu.mapapi.search.geocode.GeoCodeResult (Baidu Map SDK): forward geocoding
// result; the stand-in GeoCoder offers no forward geocoding, the type is needed by the listener.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
