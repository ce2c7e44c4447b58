/*
 * Weather settings screen that sends each change through the base class and also restarts the
 * weather poll when the change affects the weather source or the location.
 */
package com.solradex.watchfaceglobals.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.solradex.watchfaceglobals.R;
import com.solradex.watchfaceglobals.service.PollWeatherService;

/**
 * Preference screen for the weather settings. A change of provider or location polls the weather
 * again.
 */
public class MyPreferenceFragmentWeather extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_weather);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs first, so the changed value is sent before the poll starts.
        super.onSharedPreferenceChanged(sharedPreferences, key);

        if (key.equals(getString(R.string.weather_provider_key)) ||
                key.equals(getString(R.string.use_custom_location_key)) ||
                key.equals("customLatitude") ||
                key.equals("customLongitude")) {
            // The service is started with this action string; any other key gets only the base
            // handling.
            Intent intent = new Intent(getActivity(), PollWeatherService.class);
            intent.setAction("com.example.omegawatchface.action.poll_weather");
            getActivity().startService(intent);
        }
    }
}
