// Stand-in for com.baidu.mapapi.search.weather.OnGetWeatherResultListener (Baidu Map SDK).
package com.baidu.mapapi.search.weather;

public interface OnGetWeatherResultListener {
    void onGetWeatherResultListener(WeatherResult result);
}
