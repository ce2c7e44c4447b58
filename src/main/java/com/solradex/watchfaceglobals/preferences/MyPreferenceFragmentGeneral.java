package com.solradex.watchfaceglobals.preferences;

import android.os.Bundle;

import com.solradex.watchfaceglobals.R;

/**
 * Preference screen listing one switch row per watch face element and one for the seconds ticker.
 */
public class MyPreferenceFragmentGeneral extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);
    }
}
