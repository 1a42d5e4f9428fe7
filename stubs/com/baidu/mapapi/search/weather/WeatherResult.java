// Stand-in for com.baidu.mapapi.search.weather.WeatherResult (Baidu Map SDK).
package com.baidu.mapapi.search.weather;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * The SDK result's forecasts and alerts are absent here.
 */
public class WeatherResult extends SearchResult {
    private WeatherSearchRealTime realTimeWeather;

    public WeatherSearchRealTime getRealTimeWeather() { return realTimeWeather; }
    public void setRealTimeWeather(WeatherSearchRealTime realTime) { this.realTimeWeather = realTime; }
}
