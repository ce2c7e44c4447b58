/*
 * Shows a preference row with an icon, title, summary and an on/off switch. The switch stores a
 * boolean under the preference key, and tapping the row opens a nested settings screen. The key is
 * read as an element type name followed by "Visible". When that parses, the constructors take the
 * default switch state and icon from DefaultElementStyle, and a tap opens ElementSettingsFragment
 * for that element; otherwise a tap opens GlobalSettingsFragment. The seconds ticker key gets its
 * own icon and starts switched on.
 */
package com.solradex.watchfaceglobals.custom_preferences;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.solradex.watchfaceglobals.R;
import com.solradex.watchfaceglobals.elements.WatchFaceElementType;
import com.solradex.watchfaceglobals.preferences.BasePreferenceFragment;
import com.solradex.watchfaceglobals.preferences.ElementSettingsFragment;
import com.solradex.watchfaceglobals.preferences.GlobalSettingsFragment;
import com.solradex.watchfaceglobals.style.DefaultElementStyle;

public class SwitchPreferenceGroup extends Preference {

    /**
     * Zero means no icon was resolved, and getView then leaves the layout's own image in place.
     */
    private int iconRes = 0;
    /**
     * Shown by the switch when nothing is stored under the key. It stays false for keys that match
     * neither an element type nor the seconds ticker.
     */
    private boolean defaultChecked;
    /**
     * Replaced on every getView call, so it refers to the switch in the most recently built row.
     */
    private Switch toggle;

    public SwitchPreferenceGroup(Context context) {
        super(context);
        initFromKey(context);
    }

    public SwitchPreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromKey(context);
    }

    public SwitchPreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromKey(context);
    }

    private void initFromKey(Context context) {
        String secondsTickerKey = context.getResources().getString(R.string.seconds_ticker_key);

        String key = getKey();

        WatchFaceElementType elementType = null;

        try {
            // Removing "Visible" turns a key such as "weatherVisible" into "weather" for the enum
            // lookup. A key with no matching constant throws and leaves elementType null.
            elementType = WatchFaceElementType.valueOf(key.replace("Visible", ""));
        } catch(Exception e) {
            Log.d("SwitchPreferenceGroup", "Failed to parse WatchFaceElementType from " + key);
        }

        if(elementType != null) {
            DefaultElementStyle style = new DefaultElementStyle();
            // -1 is passed as the watch-face type. DefaultElementStyle.isEnabledFor has no case
            // for it, so the result comes from the base class.
            defaultChecked = style.isEnabledFor(elementType, -1);

            if(elementType == WatchFaceElementType.weather
                    || elementType == WatchFaceElementType.weatherDescription) {
                iconRes = R.drawable.ic_ac_unit_black;
            } else {
                iconRes = style.getIconRes(elementType, -1);
            }
        } else if(key.equals(secondsTickerKey)) {
            iconRes = R.drawable.ic_seconds_ticker_black;
            defaultChecked = true;
        }
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater == null) return null;

        // A fresh row is inflated on each call, and convertView is never reused.
        View view = inflater.inflate(R.layout.switch_preference_group, parent, false);

        if (view == null) return null;

        boolean enabled = isEnabled();

        TextView title = (TextView) view.findViewById(R.id.preference_title);
        title.setEnabled(enabled);
        title.setText(getTitle());

        TextView summary = (TextView) view.findViewById(R.id.preference_summary);
        summary.setEnabled(enabled);

        ImageView icon = (ImageView) view.findViewById(R.id.preference_icon);
        icon.setEnabled(enabled);
        if(iconRes > 0) {
            icon.setImageResource(iconRes);
        }
        // Disabled rows draw the icon at half opacity as well as disabling it.
        icon.setAlpha(isEnabled() ? 1f : 0.5f);

        toggle = (Switch) view.findViewById(R.id.preference_switch);
        toggle.setEnabled(enabled);
        // The stored value is set before the listener is attached, so showing the initial state
        // writes nothing back to preferences.
        toggle.setChecked(getSharedPreferences().getBoolean(getKey(), defaultChecked));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
                editor.putBoolean(getKey(), isChecked);
                editor.apply();
            }
        });

        if(enabled) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = getTitle().toString();

                    String key = getKey();

                    WatchFaceElementType elementType = null;

                    try {
                        // The element type is parsed from the key again at tap time, in the same
                        // way as in initFromKey.
                        elementType = WatchFaceElementType.valueOf(key.replace("Visible", ""));
                    } catch(Exception e) {
                        Log.d("SwitchPreferenceGroup", "Failed to parse WatchFaceElementType from " + key);
                    }

                    BasePreferenceFragment preferenceFragment;

                    if(elementType != null) {
                        preferenceFragment = new ElementSettingsFragment();
                        ((ElementSettingsFragment)preferenceFragment).elementType = elementType;
                    } else {
                        preferenceFragment = new GlobalSettingsFragment();
                    }

                    // The fragment is added over the activity's content view and pushed on the
                    // back stack under the row's title, so back returns to this list. If the
                    // context is not an Activity, the tap does nothing.
                    if(getContext() instanceof Activity) {
                        FragmentTransaction transaction = ((Activity) getContext())
                                .getFragmentManager()
                                .beginTransaction();
                        transaction.add(android.R.id.content, preferenceFragment, title);
                        transaction.addToBackStack(title);
                        transaction.commit();
                    }
                }
            });
        } else {
            // Disabled rows clear any click handler so that tapping them opens nothing.
            view.setOnClickListener(null);
        }

        return view;
    }
}
