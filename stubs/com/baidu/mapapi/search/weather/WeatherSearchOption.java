// Stand-in for com.baidu.mapapi.search.weather.WeatherSearchOption (Baidu Map SDK).
package com.baidu.mapapi.search.weather;

public class WeatherSearchOption {
    /**
     * Ignored here; in the SDK it picks real-time or full data.
     */
    WeatherDataType dataType = WeatherDataType.WEATHER_DATA_TYPE_REAL_TIME;
    String districtID;

    public WeatherSearchOption weatherDataType(WeatherDataType type) { this.dataType = type; return this; }
    public WeatherSearchOption districtID(String districtID) { this.districtID = districtID; return this; }
}
