package com.solradex.watchfaceglobals.forecast;

/**
 * One day of a weather forecast. Temperatures are in Kelvin and the time in epoch milliseconds.
 */
public class DailyForecast {
    public long time = -1;
    public double temperatureHigh = -1;
    public double temperatureLow = -1;
    public int weatherId = -1;
    public String description;
}
