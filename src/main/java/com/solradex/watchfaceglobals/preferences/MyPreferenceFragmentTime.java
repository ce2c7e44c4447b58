/*
 * Checks a newly entered time zone id and tells the user by toast whether it was found, passing
 * the change on to the base class only when it was.
 */
package com.solradex.watchfaceglobals.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.solradex.watchfaceglobals.R;

import java.util.TimeZone;

public class MyPreferenceFragmentTime extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_time);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equalsIgnoreCase(preferenceKeys.timeZoneKey)) {
            String id = sharedPreferences.getString(preferenceKeys.timeZoneKey, "");
            TimeZone tz = null;
            try {
                // For example, Europe/Paris resolves to itself, while an unknown id like
                // Nowhere/City resolves to GMT and is turned into null below; GMT itself is kept.
                tz = TimeZone.getTimeZone(id);
                // An id that TimeZone does not know gives GMT, so GMT counts only when asked for.
                if (tz.getID().equals("GMT") && !id.equals("GMT")) tz = null;
            } catch (Exception e) {
                Log.d("MyPreferenceFragment", e.getMessage());
            }
            if (tz == null) {
                showToast("Unable to find time zone \"" + id + "\".");
                // Returning here skips the base class handling, so an unknown zone is only
                // reported to the user.
                return;
            } else {
                showToast("Successfully found time zone " + tz.getDisplayName() + ".");
            }
        }

        super.onSharedPreferenceChanged(sharedPreferences, key);
    }
}
