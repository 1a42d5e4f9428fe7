// Stand-in for com.baidu.mapapi.search.poi.PoiIndoorResult (Baidu Map SDK): result type of the listener; the
// stand-in PoiSearch offers no detail or indoor search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
