/*
 * Checks SettingsActivity's header list, which fragments it agrees to show, and that changing a
 * setting logs one message to the watch under the MobileMessenger tag. open starts the activity
 * directly on a named fragment and idles the main looper, so the fragment is shown before the test
 * continues.
 */
package com.solradex.wearlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import com.solradex.watchfaceglobals.preferences.MyPreferenceFragmentBattery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static SettingsActivity open(String fragment) {
        Intent intent = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startListsTheHeadersAndOpensOnlyListedScreens() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListAdapter list = activity.getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((PreferenceActivity.Header) list.getItem(i)).title.toString());
        }
        System.out.println("SettingsActivity lists: " + titles);
        // The header order is fixed; the click on index 5 below relies on Battery being sixth.
        assertEquals(List.of("General", "Time", "Display", "Weather", "Calendar", "Battery", "Fitness"), titles);

        activity.onHeaderClick((PreferenceActivity.Header) list.getItem(5), 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().getFragments().get(0) instanceof MyPreferenceFragmentBattery);

        // PreferenceActivity throws IllegalArgumentException when isValidFragment rejects a
        // fragment name, so a plain PreferenceFragment, which no header lists, cannot be opened.
        assertThrows(IllegalArgumentException.class, () -> open("android.preference.PreferenceFragment"));
    }

    @Test
    public void aChangedSettingIsSentToTheWatch() {
        SettingsActivity activity = open(MyPreferenceFragmentBattery.class.getName());
        // Clearing the log after setup leaves only the message caused by the commit below.
        ShadowLog.clear();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("batteryPollInterval", "0").commit();
        // Exactly one message is expected, holding only the changed key and its value, and it is
        // checked without idling the looper after commit.
        assertEquals(List.of("Sending to com.example.omegawatchface.mobile: {batteryPollInterval=0}"),
                messages());
    }

    /**
     * Collects the text of every MobileMessenger log entry in the order it was logged.
     */
    static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileMessenger")) messages.add(item.msg);
        return messages;
    }
}
