/*
 * Forwards each preference change made on a settings screen to the hosting activity as a key and a
 * string value. onAttach takes the host as SettingsChangeListener and builds the PreferenceKeys
 * that subclasses use. onResume and onPause limit the listening to the time the screen is resumed.
 */
package com.solradex.watchfaceglobals.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.widget.Toast;

/**
 * Base of every settings screen: while the screen is resumed, each changed preference is passed to
 * the hosting activity's SettingsChangeListener, which sends it to the watch.
 */
public class BasePreferenceFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    protected PreferenceKeys preferenceKeys;
    protected SettingsChangeListener settingsChangeListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        preferenceKeys = new PreferenceKeys(context.getResources());
        // A host that is not a SettingsChangeListener leaves the listener null; changes are then
        // stored but updateSetting sends nothing.
        if (context instanceof SettingsChangeListener) {
            settingsChangeListener = (SettingsChangeListener) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reads through getAll so a value of any type works: a boolean true becomes "true", and a
        // removed key becomes "null".
        updateSetting(key, String.valueOf(sharedPreferences.getAll().get(key)));
    }

    protected void updateSetting(String key, String value) {
        if (settingsChangeListener != null) {
            settingsChangeListener.sendKeyValue(key, value);
        }
    }

    protected void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
