/*
 * Builds the settings screen of one element in code, taking each row's key from elementType so the
 * same fragment serves every element. The colour row opens ColorPickerActivity with the key and
 * the current colour as extras. The typeface list and the ambient-icon switch store their own
 * values.
 */
package com.solradex.watchfaceglobals.preferences;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.solradex.watchfaceglobals.R;
import com.solradex.watchfaceglobals.custom_preferences.ColorPickerActivity;
import com.solradex.watchfaceglobals.elements.WatchFaceElementType;

/**
 * Settings of one element: its text colour, typeface and whether its icon shows in ambient mode,
 * stored under "<type>TextColor", "<type>Typeface" and "<type>ShowIconAmbient".
 */
public class ElementSettingsFragment extends BasePreferenceFragment {

    /**
     * Must be set before onCreate runs; a null value fails at the first elementType.name() call.
     */
    public WatchFaceElementType elementType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

        String colorKey = elementType.name() + "TextColor";
        // The stored string, or the resource default, goes to Color.parseColor, which throws on a
        // string it cannot read; for example, "#ff0000" becomes the int sent as the "color" extra.
        String color = getPreferenceManager().getSharedPreferences()
                .getString(colorKey, getString(R.string.text_color_default));
        Preference colorPreference = new Preference(context);
        colorPreference.setKey(colorKey);
        colorPreference.setTitle(R.string.text_color_title);
        colorPreference.setIntent(new Intent(context, ColorPickerActivity.class)
                .putExtra("key", colorKey)
                .putExtra("color", Color.parseColor(color)));
        screen.addPreference(colorPreference);

        ListPreference typefacePreference = new ListPreference(context);
        typefacePreference.setKey(elementType.name() + "Typeface");
        typefacePreference.setTitle(R.string.typeface_title);
        typefacePreference.setEntries(R.array.typefaces);
        // Entries and values use the same array, so the stored value is the displayed typeface
        // name.
        typefacePreference.setEntryValues(R.array.typefaces);
        typefacePreference.setDefaultValue(getString(R.string.typeface_default));
        screen.addPreference(typefacePreference);

        SwitchPreference ambientPreference = new SwitchPreference(context);
        ambientPreference.setKey(elementType.name() + "ShowIconAmbient");
        ambientPreference.setTitle(R.string.show_icon_ambient_title);
        ambientPreference.setDefaultValue(true);
        screen.addPreference(ambientPreference);

        setPreferenceScreen(screen);
    }
}
