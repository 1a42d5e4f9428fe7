// Stand-in for com.baidu.mapapi.search.poi.PoiSearch (Baidu Map SDK). A city search matches the
// keyword against the names of the stand-ins' place table (core.PlaceTable) in that city and pages
// the matches; an empty or unmatched keyword gives RESULT_NOT_FOUND with no places. The result is
// delivered on the main thread; no network.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {}

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null) return false;
        PoiResult result = compute(option);
        handler.post(() -> {
            OnGetPoiSearchResultListener l = listener;
            if (!destroyed && l != null) l.onGetPoiResult(result);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static PoiResult compute(PoiCitySearchOption option) {
        PoiResult result = new PoiResult();
        SearchResult.ERRORNO setup = PlaceTable.setupError();
        if (setup != null) {
            result.error = setup;
            return result;
        }
        List<PoiInfo> matches = PlaceTable.byKeyword(option.city, option.keyword);
        int capacity = Math.max(1, option.pageCapacity);
        int from = option.pageNum * capacity;
        if (matches.isEmpty() || from >= matches.size() || from < 0) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        result.setAllPoi(new ArrayList<>(matches.subList(from, Math.min(matches.size(), from + capacity))));
        result.setTotalPoiNum(matches.size());
        result.setCurrentPageNum(option.pageNum);
        result.setTotalPageNum((matches.size() + capacity - 1) / capacity);
        return result;
    }
}
