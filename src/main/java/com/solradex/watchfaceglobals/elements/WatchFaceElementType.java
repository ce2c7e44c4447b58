package com.solradex.watchfaceglobals.elements;

/**
 * The elements a watch face draws. Each name is also the prefix of that element's preference keys.
 */
public enum WatchFaceElementType {
    time,
    date,
    seconds,
    batteryPhone,
    batteryWatch,
    weather,
    weatherDescription,
    weatherHighLow,
    weatherSunriseSunset,
    weatherWind,
    eventName,
    eventTime,
    eventLocation,
    fitnessStepCount,
    fitnessHeartRate,
    fitnessDistanceTravelled,
    fitnessCaloriesExpended,
    logoApp,
    logoDeveloper
}
