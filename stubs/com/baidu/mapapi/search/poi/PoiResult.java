// Stand-in for com.baidu.mapapi.search.poi.PoiResult (Baidu Map SDK).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Only the POI page and its counts are kept; the SDK result carries more.
 */
public class PoiResult extends SearchResult {
    private List<PoiInfo> allPoi;
    private int totalPoiNum;
    private int currentPageNum;
    private int totalPageNum;

    public List<PoiInfo> getAllPoi() { return allPoi; }
    public void setAllPoi(List<PoiInfo> allPoi) { this.allPoi = allPoi; }
    public int getTotalPoiNum() { return totalPoiNum; }
    public void setTotalPoiNum(int n) { this.totalPoiNum = n; }
    public int getCurrentPageNum() { return currentPageNum; }
    public void setCurrentPageNum(int n) { this.currentPageNum = n; }
    public int getTotalPageNum() { return totalPageNum; }
    public void setTotalPageNum(int n) { this.totalPageNum = n; }
}
