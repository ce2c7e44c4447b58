package com.solradex.watchfaceglobals.service;

import com.google.android.gms.wearable.DataMap;

/**
 * Where the weather poll hands its result, and what it tells when it may not read the location.
 */
public interface WeatherDataSink {
    void sendDataMap(DataMap dataMap);

    void onLocationPermissionMissing();
}
