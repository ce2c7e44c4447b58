/*
 * Drives single settings screens of SettingsActivity under Robolectric and checks what a
 * preference change causes: messages logged under the MobileMessenger tag, toasts and started
 * services. open launches the activity on one screen and drains any services started while
 * opening. change then commits edits to the default SharedPreferences, idles the main looper and
 * returns only the log text that this change produced. Tests match substrings of that text, so
 * they check keys and values rather than whole messages. open must run before change, because
 * change reads the activity field.
 */
package com.solradex.watchfaceglobals.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.solradex.watchfaceglobals.service.PollWeatherService;
import com.solradex.wearlibrary.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Action expected on the Intent that starts PollWeatherService; the weather test compares it
     * with getAction().
     */
    private static final String POLL_WEATHER = "com.example.omegawatchface.action.poll_weather";
    private SettingsActivity activity;

    /**
     * Passing EXTRA_SHOW_FRAGMENT makes PreferenceActivity show that fragment directly instead of
     * the header list.
     */
    private void open(Class<? extends Fragment> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, screen.getName());
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Idling lets the posted fragment transaction finish, so the screen is attached and
        // resumed before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        // The loop keeps the last fragment of the requested class and ignores every other fragment
        // the manager holds.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (screen.isInstance(f)) shown = f;
        }
        assertNotNull(screen.getSimpleName() + " not shown", shown);
        assertTrue(shown.isResumed());
        // Draining the started-service queue discards anything started while opening, so the
        // weather test sees only services started by its own edits.
        while (shadowOf(activity).getNextStartedService() != null) { }
    }

    private String change(Consumer<SharedPreferences.Editor> edit) {
        // Clearing the log first makes the returned text cover only this edit, not earlier ones.
        ShadowLog.clear();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        edit.accept(editor);
        editor.commit();
        // Idling runs any change handling posted to the main thread before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Messages are joined with newlines; an edit that sends nothing returns an empty string.
        StringBuilder sent = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileMessenger")) {
            sent.append(item.msg).append('\n');
        }
        return sent.toString();
    }

    private String set(String key, String value) {
        return change(e -> e.putString(key, value));
    }

    private String set(String key, boolean value) {
        return change(e -> e.putBoolean(key, value));
    }

    @Test
    public void batteryIntervalIsSentAndPollsOnlyWhenAboveZero() {
        open(MyPreferenceFragmentBattery.class);
        String sent = set("batteryPollInterval", "45");
        assertTrue(sent, sent.contains("batteryPollInterval=45"));
        assertTrue(sent, sent.contains("pollBattery="));

        // Setting 0 still sends the interval itself, but no pollBattery entry, since polling needs
        // an interval above zero.
        sent = set("batteryPollInterval", "0");
        assertTrue(sent, sent.contains("batteryPollInterval=0"));
        assertFalse(sent, sent.contains("pollBattery"));
    }

    @Test
    public void calendarPollsWhenEnabledNotIgnoringAndIntervalAboveZero() {
        open(MyPreferenceFragmentCalendar.class);
        // These first assertions rely on the defaults of calendarEnabled and calendarPollInterval
        // letting a poll through once ignore events is turned off.
        String sent = set("calendarIgnoreEvents", false);
        assertTrue(sent, sent.contains("calendarIgnoreEvents=false"));
        assertTrue(sent, sent.contains("pollCalendar="));
        assertTrue(set("calendarPollInterval", "20").contains("pollCalendar="));
        set("calendarEnabled", false);
        assertTrue(set("calendarEnabled", true).contains("pollCalendar="));
    }

    @Test
    public void calendarDoesNotPollWhenAnyConditionFails() {
        open(MyPreferenceFragmentCalendar.class);
        String sent = set("calendarPollInterval", "20");
        assertTrue(sent, sent.contains("calendarPollInterval=20"));
        // With calendarIgnoreEvents never set, its default of true blocks polling even though the
        // interval is 20.
        assertFalse("ignore events defaults to true", sent.contains("pollCalendar"));

        set("calendarIgnoreEvents", false);
        // Removing the key, rather than setting it to true, checks that a missing value is read as
        // true.
        sent = change(e -> e.remove("calendarIgnoreEvents"));
        assertFalse("unset ignore events counts as true", sent.contains("pollCalendar"));

        set("calendarIgnoreEvents", false);
        // Each condition is restored before the next one is broken, so every check fails on
        // exactly one condition.
        sent = set("calendarEnabled", false);
        assertTrue(sent, sent.contains("calendarEnabled=false"));
        assertFalse("disabled", sent.contains("pollCalendar"));

        set("calendarEnabled", true);
        sent = set("calendarPollInterval", "0");
        assertTrue(sent, sent.contains("calendarPollInterval=0"));
        assertFalse("interval 0", sent.contains("pollCalendar"));
    }

    @Test
    public void aKnownTimeZoneIsToastedAndSentAndAnUnknownOneIsNot() {
        open(MyPreferenceFragmentTime.class);
        String sent = set("timeZone", "Europe/Paris");
        // The toast names the zone by its display name, not by the ID that was entered.
        assertEquals("Successfully found time zone Central European Standard Time.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(sent, sent.contains("timeZone=Europe/Paris"));

        sent = set("timeZone", "Mars/Olympus");
        assertEquals("Unable to find time zone \"Mars/Olympus\".", ShadowToast.getTextOfLatestToast());
        // An unknown ID is not sent at all, so no timeZone entry appears in the log.
        assertFalse(sent, sent.contains("timeZone="));
    }

    @Test
    public void weatherLocationOrProviderChangeStartsPollWeatherService() {
        open(MyPreferenceFragmentWeather.class);
        // Each of the three weather keys must start exactly one service; the null check after each
        // one catches a duplicate start.
        for (Consumer<SharedPreferences.Editor> edit : List.<Consumer<SharedPreferences.Editor>>of(
                e -> e.putString("weatherProvider", "OPEN_WEATHER_MAP"),
                e -> e.putBoolean("useCustomLocation", true),
                e -> e.putString("customLatitude", "48.85"))) {
            change(edit);
            Intent started = shadowOf(activity).getNextStartedService();
            assertNotNull(started);
            assertEquals(POLL_WEATHER, started.getAction());
            assertEquals(PollWeatherService.class.getName(), started.getComponent().getClassName());
            assertNull(shadowOf(activity).getNextStartedService());
        }
        // A key from another screen is still sent to the watch but starts no weather poll.
        String sent = set("batteryPollInterval", "10");
        assertTrue(sent, sent.contains("batteryPollInterval=10"));
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
