package com.solradex.watchfaceglobals.preferences;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.solradex.watchfaceglobals.R;
import com.solradex.watchfaceglobals.style.DefaultElementStyle;

/**
 * Settings that belong to no single element: one row per key the element style names. The seconds
 * ticker is a switch, defaulting to on like its row in the general screen.
 */
public class GlobalSettingsFragment extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
        String secondsTickerKey = getString(R.string.seconds_ticker_key);

        for (String key : new DefaultElementStyle().getPreferenceKeys(getResources())) {
            Preference preference;
            if (key.equals(secondsTickerKey)) {
                preference = new SwitchPreference(context);
                preference.setDefaultValue(true);
            } else {
                preference = new EditTextPreference(context);
            }
            preference.setKey(key);
            preference.setTitle(key);
            screen.addPreference(preference);
        }

        setPreferenceScreen(screen);
    }
}
