/*
 * Reads the key strings from resources once, so a settings screen can compare an incoming key with
 * a field instead of calling getString each time. BasePreferenceFragment builds one in onAttach
 * for its subclasses. All fields are final and set only in the constructor, so an instance holds a
 * fixed copy of the keys from the resources it was given.
 */
package com.solradex.watchfaceglobals.preferences;

import android.content.res.Resources;

import com.solradex.watchfaceglobals.R;

/**
 * The preference keys the settings screens react to, read once from the string resources.
 */
public class PreferenceKeys {
    public final String batteryPollIntervalKey;
    public final String calendarEnabledKey;
    public final String calendarIgnoreEventsKey;
    public final String calendarPollIntervalKey;
    public final String timeZoneKey;
    public final String textColorKey;
    public final String typefaceKey;
    public final String showIconAmbientKey;
    public final String fitnessEnabledKey;
    public final String fitnessLocationKey;
    public final String fitnessSensorKey;
    public final String fitnessPollIntervalKey;

    public PreferenceKeys(Resources resources) {
        batteryPollIntervalKey = resources.getString(R.string.battery_poll_interval_key);
        calendarEnabledKey = resources.getString(R.string.calendar_enabled_key);
        calendarIgnoreEventsKey = resources.getString(R.string.calendar_ignore_events_key);
        calendarPollIntervalKey = resources.getString(R.string.calendar_poll_interval_key);
        timeZoneKey = resources.getString(R.string.time_zone_key);
        // Read from the set-all text colour resource, not from a per-element key such as
        // "timeTextColor".
        textColorKey = resources.getString(R.string.set_all_text_color_key);
        typefaceKey = resources.getString(R.string.typeface_key);
        showIconAmbientKey = resources.getString(R.string.show_icon_ambient_key);
        fitnessEnabledKey = resources.getString(R.string.fitness_enabled_key);
        fitnessLocationKey = resources.getString(R.string.fitness_location_key);
        fitnessSensorKey = resources.getString(R.string.fitness_sensor_key);
        fitnessPollIntervalKey = resources.getString(R.string.fitness_poll_interval_key);
    }
}
