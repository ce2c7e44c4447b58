/*
 * Drives ColorPickerActivity through its buttons and menu items and checks what it stores and logs
 * as sent. The cases pin down how typed hex text is normalised and how the set-all key fans out to
 * every element. They also check that cancelling leaves both the preferences and the log
 * untouched.
 */
package com.solradex.watchfaceglobals.custom_preferences;

import static com.solradex.watchfaceglobals.SettingsHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.solradex.watchfaceglobals.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {

    private static ColorPickerActivity picker(String key, String hex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorPickerActivity.class).putExtra("key", key);
        ColorPickerActivity activity = Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.color_et)).setText(hex);
        return activity;
    }

    @Test
    public void saveStoresNormalizedHexAndSetAllCopiesItToEveryElement() {
        // Three-digit shorthand doubles each digit, so "#f0a" is stored as "#ff00aa". The set-all
        // key also writes that value to each "<type>TextColor" key.
        ColorPickerActivity activity = picker("setAllTextColor", "#f0a");
        activity.findViewById(R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());
        Map<String, Object> expected = perType("TextColor", "#ff00aa");
        expected.put("setAllTextColor", "#ff00aa");
        assertEquals(expected, prefs().getAll());
        assertTrue(sent(WEAR, expected));

        // Expected forms: four digits expand to eight with alpha, seven digits keep the first six,
        // fourteen keep the first eight, and two digits fall back to white.
        for (String[] c : new String[][] {{"#8f0a", "#88ff00aa"}, {"#ff00aa1", "#ff00aa"},
                {"#11223344556677", "#11223344"}, {"#12", "#ffffff"}}) {
            shadowOf(picker("timeTextColor", c[0])).clickMenuItem(R.id.action_save);
            assertEquals(c[0], c[1], prefs().getString("timeTextColor", null));
            assertTrue(c[0], sent(WEAR, Map.of("timeTextColor", c[1])));
        }
        // Only timeTextColor changed in the loop, so dateTextColor still holds the set-all value.
        assertEquals("#ff00aa", prefs().getString("dateTextColor", null));
    }

    @Test
    public void aLowAlphaKeepsItsZeroAndTypedTextThatIsNoColorSavesThePickersColor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorPickerActivity.class)
                .putExtra("key", "timeTextColor").putExtra("color", 0x05ff0000);
        ColorPickerActivity activity = Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
        EditText hex = activity.findViewById(R.id.color_et);
        // An alpha of 5 is written with its leading zero, as two hex digits.
        assertEquals("#05ff0000", hex.getText().toString());

        hex.setText("#zz0000");
        // A key-up event follows the typed text; because "#zz0000" is no colour, OK saves the
        // colour given in the extra.
        hex.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Z));
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals("#05ff0000", prefs().getString("timeTextColor", null));
    }

    @Test
    public void cancelFinishesWithoutSaving() {
        for (int id : new int[] {R.id.btn_cancel, R.id.action_cancel, android.R.id.home}) {
            ColorPickerActivity activity = picker("timeTextColor", "#000");
            if (id == R.id.btn_cancel) activity.findViewById(id).performClick();
            else shadowOf(activity).clickMenuItem(id);
            assertTrue(id + " did not finish", activity.isFinishing());
        }
        // The preferences start empty in each test, so any write by the three cancels would show
        // here.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("MobileMessenger").isEmpty());
    }
}
