// Stand-in for com.baidu.mapapi.search.weather.WeatherSearchRealTime (Baidu Map SDK).
package com.baidu.mapapi.search.weather;

/**
 * The SDK reading's humidity and wind fields are absent here.
 */
public class WeatherSearchRealTime {
    private final String phenomenon;
    private final int temperature;

    public WeatherSearchRealTime(String phenomenon, int temperature) {
        this.phenomenon = phenomenon;
        this.temperature = temperature;
    }

    public String getPhenomenon() { return phenomenon; }
    public int getTemperature() { return temperature; }
}
