// Stand-in for com.baidu.mapapi.search.weather.WeatherSearch (Baidu Map SDK). Weather is a live
// service the stand-ins have no data for: an accepted request is answered, on the main thread, with
// RESULT_NOT_FOUND and no reading (or the setup error). No network.
package com.baidu.mapapi.search.weather;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.SearchResult;

public class WeatherSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetWeatherResultListener listener;
    private boolean destroyed;

    private WeatherSearch() {}

    public static WeatherSearch newInstance() {
        return new WeatherSearch();
    }

    public void setWeatherSearchResultListener(OnGetWeatherResultListener listener) {
        this.listener = listener;
    }

    public boolean request(WeatherSearchOption option) {
        if (destroyed || option == null || option.districtID == null || option.districtID.isEmpty()) return false;
        WeatherResult result = new WeatherResult();
        SearchResult.ERRORNO setup = PlaceTable.setupError();
        result.error = setup != null ? setup : SearchResult.ERRORNO.RESULT_NOT_FOUND;
        handler.post(() -> {
            OnGetWeatherResultListener l = listener;
            if (!destroyed && l != null) l.onGetWeatherResultListener(result);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
