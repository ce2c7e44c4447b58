package com.solradex.watchfaceglobals.weather;

/**
 * The weather services the poll can fetch from.
 */
public enum WeatherProvider {
    DARK_SKY,
    OPEN_WEATHER_MAP,
    APIXU
}
