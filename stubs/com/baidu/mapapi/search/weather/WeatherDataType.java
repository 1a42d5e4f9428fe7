// Stand-in for com.baidu.mapapi.search.weather.WeatherDataType (Baidu Map SDK).
package com.baidu.mapapi.search.weather;

public enum WeatherDataType {
    WEATHER_DATA_TYPE_REAL_TIME,
    WEATHER_DATA_TYPE_ALL
}
