/*
 * Shared helpers for the Robolectric settings tests: opening a settings fragment inside
 * SettingsActivity, reading the default preferences, and checking what MobileMessenger logged as
 * sent. sent depends on the log line format of MobileMessenger.sendDataMap, so the two must change
 * together.
 */
package com.solradex.watchfaceglobals;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.preference.*;

import com.solradex.watchfaceglobals.elements.WatchFaceElementType;
import com.solradex.wearlibrary.activities.SettingsActivity;

import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.util.*;

public final class SettingsHarness {
    /**
     * Paths the tests look for in the MobileMessenger log.
     */
    public static final String MOBILE = "com.example.omegawatchface.mobile";
    public static final String WEAR = "com.example.omegawatchface.wear";

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Fragment> T open(Class<T> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, type.getName());
        Activity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Runs the fragment transactions queued on the main looper, so the fragment is resumed
        // before shown looks for it.
        idle();
        return shown(activity, type, null);
    }

    public static <T extends Fragment> T shown(Activity activity, Class<T> type, String tag) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // A null tag matches any tag; the first resumed fragment of the type is returned.
            if (type.isInstance(f) && f.isResumed() && (tag == null || tag.equals(f.getTag()))) return type.cast(f);
        }
        throw new AssertionError(type + " not shown");
    }

    public static List<String> keys(PreferenceFragment fragment) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) keys.add(screen.getPreference(i).getKey());
        return keys;
    }

    public static Map<String, Object> perType(String suffix, Object value) {
        Map<String, Object> map = new HashMap<>();
        // For example, suffix "TextColor" gives "timeTextColor", "dateTextColor" and so on, one
        // entry for each of the 19 element types.
        for (WatchFaceElementType type : WatchFaceElementType.values()) map.put(type + suffix, value);
        return map;
    }

    public static boolean sent(String path, Map<String, ?> expected) {
        String prefix = "Sending to " + path + ": {";
        // Strips the prefix and the closing brace, then splits the rest on ", " into "key=value"
        // strings. A line matches only if it holds every expected pair, so all expected entries
        // must have been sent in one DataMap.
        return ShadowLog.getLogsForTag("MobileMessenger").stream().filter(l -> l.msg.startsWith(prefix))
                .map(l -> Arrays.asList(l.msg.substring(prefix.length(), l.msg.length() - 1).split(", ")))
                .anyMatch(m -> expected.entrySet().stream().allMatch(e -> m.contains(e.getKey() + "=" + e.getValue())));
    }
}
