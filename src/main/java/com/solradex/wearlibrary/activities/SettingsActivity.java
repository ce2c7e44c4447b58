/*
 * Shows a settings screen whose headers come from an XML resource, opens only the seven listed
 * preference fragments, and listens for their changes. Each change is handed to MobileMessenger as
 * a DataMap under one fixed path, either a whole map or a single string pair.
 */
package com.solradex.wearlibrary.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.solradex.notrowatchface.R;
import com.solradex.watchfaceglobals.MobileMessenger;
import com.solradex.watchfaceglobals.preferences.MyPreferenceFragmentBattery;
import com.solradex.watchfaceglobals.preferences.MyPreferenceFragmentCalendar;
import com.solradex.watchfaceglobals.preferences.MyPreferenceFragmentDisplay;
import com.solradex.watchfaceglobals.preferences.MyPreferenceFragmentFitness;
import com.solradex.watchfaceglobals.preferences.MyPreferenceFragmentGeneral;
import com.solradex.watchfaceglobals.preferences.MyPreferenceFragmentTime;
import com.solradex.watchfaceglobals.preferences.MyPreferenceFragmentWeather;
import com.solradex.watchfaceglobals.preferences.SettingsChangeListener;
import com.google.android.gms.wearable.DataMap;

import java.util.List;

public class SettingsActivity extends PreferenceActivity implements SettingsChangeListener {

    @Override
    public void sendData(DataMap data) {
        // The map goes out unchanged under the same path that sendKeyValue uses, so a receiver can
        // tell messages apart only by their keys.
        MobileMessenger.sendDataMap(this, "com.example.omegawatchface.mobile", data);
    }

    @Override
    public void sendKeyValue(String key, String value) {
        DataMap data = new DataMap();
        // A fresh map per call, so each message carries exactly one key.
        data.putString(key, value);

        MobileMessenger.sendDataMap(this, "com.example.omegawatchface.mobile", data);
    }

    // Each poll request is one key naming the poll, with the time of the request as its value.
    @Override
    public void onBatteryPollChanged() {
        sendKeyValue("pollBattery", String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void onCalendarChanged() {
        // Because the value is the current time, it usually differs between calls, even when the
        // request itself is identical.
        sendKeyValue("pollCalendar", String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void onFitnessPollChanged() {
        sendKeyValue("pollFitness", String.valueOf(System.currentTimeMillis()));
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // PreferenceActivity checks this before opening a fragment named by a header, and rejects
        // any class not listed. A fragment added to pref_headers must also be added here.
        return MyPreferenceFragmentBattery.class.getName().equals(fragmentName) ||
                MyPreferenceFragmentCalendar.class.getName().equals(fragmentName) ||
                MyPreferenceFragmentTime.class.getName().equals(fragmentName) ||
                MyPreferenceFragmentDisplay.class.getName().equals(fragmentName) ||
                MyPreferenceFragmentWeather.class.getName().equals(fragmentName) ||
                MyPreferenceFragmentFitness.class.getName().equals(fragmentName) ||
                MyPreferenceFragmentGeneral.class.getName().equals(fragmentName);
    }

    @Override
    public void onBuildHeaders(List<Header> headers) {
        // Header titles, order and target fragments all come from this resource.
        loadHeadersFromResource(R.xml.pref_headers, headers);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No setup of its own is done here; the superclass builds the header list through
        // onBuildHeaders.
        super.onCreate(savedInstanceState);
    }
}
