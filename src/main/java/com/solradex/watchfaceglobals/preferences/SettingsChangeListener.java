package com.solradex.watchfaceglobals.preferences;

import com.google.android.gms.wearable.DataMap;

/**
 * Implemented by the activity hosting the settings screens; it passes settings on to the watch.
 */
public interface SettingsChangeListener {
    void sendData(DataMap data);

    void sendKeyValue(String key, String value);

    void onBatteryPollChanged();

    void onCalendarChanged();

    void onFitnessPollChanged();
}
