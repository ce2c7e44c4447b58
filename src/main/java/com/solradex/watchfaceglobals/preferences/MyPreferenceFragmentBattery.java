/*
 * Shows the battery settings screen from its XML resource and, when the battery poll interval
 * changes to a positive value, tells the settings change listener through onBatteryPollChanged.
 */
package com.solradex.watchfaceglobals.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.solradex.watchfaceglobals.R;

public class MyPreferenceFragmentBattery extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_battery);
        setHasOptionsMenu(true);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);

        if (key.equals(preferenceKeys.batteryPollIntervalKey)) {
            // The interval is stored as a string, so parseInt throws on text that is not a decimal
            // integer; a missing key falls back to the resource default.
            int interval = Integer.parseInt(
                    sharedPreferences.getString(preferenceKeys.batteryPollIntervalKey, getResources().getString(R.string.battery_poll_interval_default)));
            // An interval of 0 or less, such as "0", sends no notice.
            if (interval > 0 && settingsChangeListener != null)
                settingsChangeListener.onBatteryPollChanged();
        }
    }
}
