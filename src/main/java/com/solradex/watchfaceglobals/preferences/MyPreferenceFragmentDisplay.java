/*
 * Pushes three global display settings down to every element type: text colour, typeface and
 * ambient icon visibility. On a matching key it writes one per-type preference for each
 * WatchFaceElementType value and collects the same pairs in a DataMap. It then hands the DataMap
 * to the settings change listener, and after that the base class handles the key.
 */
package com.solradex.watchfaceglobals.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.solradex.watchfaceglobals.R;
import com.solradex.watchfaceglobals.elements.WatchFaceElementType;
import com.google.android.gms.wearable.DataMap;

public class MyPreferenceFragmentDisplay extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_display);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // copy the global setting to every element type
        String word = null;
        String value = null;
        // Used only by the ambient icon branch, which leaves value null; a null value is what
        // selects the boolean path in the loop below.
        boolean booleanValue = false;
        if (key.equals(preferenceKeys.textColorKey)) {
            word = "TextColor";
            value = sharedPreferences.getString(key, getResources().getString(R.string.text_color_default));

        } else if (key.equals(preferenceKeys.typefaceKey)) {
            word = "Typeface";
            value = sharedPreferences.getString(key, getResources().getString(R.string.typeface_default));

        } else if (key.equals(preferenceKeys.showIconAmbientKey)) {
            word = "ShowIconAmbient";
            booleanValue = sharedPreferences.getBoolean(key, true);
        }

        if (word != null) {
            DataMap dataMap = new DataMap();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (WatchFaceElementType type : WatchFaceElementType.values()) {
                if (value != null) {
                    // Keys are the enum constant name followed by the word, so a type named A gets
                    // ATextColor.
                    dataMap.putString(type.name() + word, value);
                    editor.putString(type.name() + word, value);
                } else {
                    // The DataMap carries the boolean as the text true or false, while the
                    // preference keeps a real boolean.
                    dataMap.putString(type.name() + word, String.valueOf(booleanValue));
                    editor.putBoolean(type.name() + word, booleanValue);
                }
            }

            editor.apply();
            if (settingsChangeListener != null) settingsChangeListener.sendData(dataMap);
        }

        super.onSharedPreferenceChanged(sharedPreferences, key);
    }
}
