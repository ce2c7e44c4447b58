/*
 * Shows the calendar settings screen and reacts to a change of the enabled, ignore-events or
 * poll-interval preference by asking the listener to refresh through onCalendarChanged, but only
 * while the feature is on, events are not ignored and the poll interval is positive.
 */
package com.solradex.watchfaceglobals.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.solradex.watchfaceglobals.R;

public class MyPreferenceFragmentCalendar extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_calendar);
        setHasOptionsMenu(true);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);

        if (key.equals(preferenceKeys.calendarEnabledKey) ||
                key.equals(preferenceKeys.calendarIgnoreEventsKey) ||
                key.equals(preferenceKeys.calendarPollIntervalKey)) {

            // The interval is parsed for each of the three keys, not just the interval key, so all
            // three conditions are checked together on every such change.
            int interval = Integer.parseInt(
                    sharedPreferences.getString(
                            preferenceKeys.calendarPollIntervalKey,
                            getResources().getString(R.string.calendar_poll_interval_default)
                    )
            );
            // An unset enabled key counts as on, but an unset ignore key counts as ignoring, so
            // with nothing stored no callback is made.
            if (sharedPreferences.getBoolean(preferenceKeys.calendarEnabledKey, true) &&
                    !sharedPreferences.getBoolean(preferenceKeys.calendarIgnoreEventsKey, true) &&
                    interval > 0 &&
                    settingsChangeListener != null) {
                settingsChangeListener.onCalendarChanged();
            }
        }
    }
}
