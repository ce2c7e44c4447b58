/*
 * Checks the display screen, whose set-all keys are copied to every element, and the general
 * screen. A general row's switch sets an element's visibility, and tapping the row opens that
 * element's settings or the global settings. Both tests write preferences directly or click views,
 * then check the stored values and what MobileMessenger logged for the mobile path.
 */
package com.solradex.watchfaceglobals.preferences;

import static com.solradex.watchfaceglobals.SettingsHarness.*;
import static org.junit.Assert.*;

import android.content.*;
import android.graphics.Color;
import android.preference.Preference;
import android.view.View;
import android.widget.*;

import com.solradex.watchfaceglobals.R;
import com.solradex.watchfaceglobals.custom_preferences.ColorPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DisplayAndGeneralScreensTest {

    /**
     * Returns the row's intent so the caller can also check its extras.
     */
    private static Intent assertOpensColorPicker(Preference row, String key) {
        Intent intent = row.getIntent();
        assertEquals(ColorPickerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(key, intent.getStringExtra("key"));
        return intent;
    }

    @Test
    public void displaySettingIsCopiedToEveryElementStoredAndSent() {
        MyPreferenceFragmentDisplay display = open(MyPreferenceFragmentDisplay.class);
        assertOpensColorPicker(display.findPreference("setAllTextColor"), "setAllTextColor");
        for (Object[] c : new Object[][] {{"setAllTextColor", "TextColor", "#123456"},
                {"typeface", "Typeface", "serif"}, {"showIconAmbient", "ShowIconAmbient", false}}) {
            String key = (String) c[0];
            if (c[2] instanceof Boolean) prefs().edit().putBoolean(key, (Boolean) c[2]).commit();
            else prefs().edit().putString(key, (String) c[2]).commit();
            // Lets the change handling posted to the main looper run before the checks.
            idle();
            Map<String, Object> copies = perType((String) c[1], c[2]);
            assertTrue(key, prefs().getAll().entrySet().containsAll(copies.entrySet()));
            // Both the 19 copies, in one DataMap, and the set-all key itself must have been sent.
            assertTrue(key, sent(MOBILE, copies) && sent(MOBILE, Map.of(key, c[2])));
        }
    }

    private static View row(ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds the view of the first adapter item whose preference has the key.
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) return adapter.getView(i, null, list);
        }
        throw new AssertionError(key);
    }

    @Test
    public void generalRowSwitchStoresVisibilityAndRowTapOpensElementOrGlobalSettings() {
        MyPreferenceFragmentGeneral general = open(MyPreferenceFragmentGeneral.class);
        ListView list = general.getView().findViewById(android.R.id.list);
        // Stored before the element screen opens, so its colour row picks up red instead of the
        // default.
        prefs().edit().putString("batteryWatchTextColor", "#ff0000").commit();
        View row = row(list, "batteryWatchVisible");
        Switch toggle = row.findViewById(R.id.preference_switch);
        // The first click stores false, so the switch starts checked; the second click turns it
        // back to true.
        for (boolean checked : new boolean[] {false, true}) {
            toggle.performClick();
            assertEquals(checked, prefs().getAll().get("batteryWatchVisible"));
            assertTrue(sent(MOBILE, Map.of("batteryWatchVisible", checked)));
        }

        row.performClick();
        idle();
        ElementSettingsFragment element = shown(general.getActivity(), ElementSettingsFragment.class, "Watch battery");
        assertEquals(List.of("batteryWatchTextColor", "batteryWatchTypeface", "batteryWatchShowIconAmbient"),
                keys(element));
        Intent color = assertOpensColorPicker(element.findPreference("batteryWatchTextColor"), "batteryWatchTextColor");
        // "#ff0000", parsed by ElementSettingsFragment, gives Color.RED.
        assertEquals(Color.RED, color.getIntExtra("color", 0));

        row(list, "secondsTicker").performClick();
        idle();
        GlobalSettingsFragment global = shown(general.getActivity(), GlobalSettingsFragment.class, "Seconds ticker");
        // The global screen's rows follow the order of the element style's key list.
        assertEquals(List.of("batteryStyle", "batteryAmbientIndicatorMode", "secondsTicker"), keys(global));
    }
}
