/*
 * Lets the user pick a color either on a hue wheel with value, saturation and opacity bars or by
 * typing hex, and keeps the two in step: a change on the wheel rewrites the text field, and each
 * key event in the field parses the text back into the wheel. The preference key and starting
 * color arrive as the intent extras "key" and "color". Saving, from the OK button or the save menu
 * item, normalizes the text, writes it to the default shared preferences and sends the same values
 * in a DataMap through MobileMessenger before the activity closes. Cancel, home and the cancel
 * menu item close it without writing anything.
 */
package com.solradex.watchfaceglobals.custom_preferences;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solradex.watchfaceglobals.elements.WatchFaceElementType;
import com.solradex.watchfaceglobals.R;
import com.solradex.watchfaceglobals.MobileMessenger;
import com.google.android.gms.wearable.DataMap;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

public class ColorPickerActivity extends AppCompatActivity {
    private EditText hexEditText;
    private ColorPicker colorPicker;
    /**
     * Read from the "key" extra in onCreate and used as the key both in shared preferences and in
     * the DataMap sent on save.
     */
    private String preferenceKey;

    private void updateHexFromColor() {
        int color = colorPicker.getColor();
        // All eight digits are kept, alpha first, so opaque red 0xFFFF0000 becomes "#ffff0000" and
        // an alpha below 0x10 keeps its leading zero: the 9-character form.
        hexEditText.setText(String.format("#%08x", color));
    }

    // Expands short forms (#rgb, #argb) by doubling each digit and truncates overlong input
    private String getNormalizedHex() {
        String hex = hexEditText.getText().toString();
        // Text shorter than four characters, an empty field included, yields "#ffffff" and is
        // never parsed.
        if(hex.length() < 4) {
            return "#ffffff";
        } else if(hex.length() < 7) {
            char[] chars = hex.toCharArray();
            // Length 4 is read as #rgb, so "#f0a" becomes "#ff00aa". Lengths 5 and 6 take the
            // first five characters as #argb, so "#8f0a" becomes "#88ff00aa" and any sixth
            // character is dropped.
            if(hex.length() == 4) {
                return new String(new char[] { chars[0], chars[1], chars[1], chars[2], chars[2],
                        chars[3], chars[3] });
            } else {
                return new String(new char[] { chars[0], chars[1], chars[1], chars[2], chars[2],
                        chars[3], chars[3], chars[4], chars[4] });
            }
        } else if(hex.length() < 9) {
            // Lengths 7 and 8 keep the 7-character #rrggbb prefix, and length 9 or more keeps the
            // 9-character #aarrggbb prefix.
            return hex.substring(0, 7);
        } else {
            return hex.substring(0, 9);
        }
    }

    private void applyHexToPicker() {
        String hex = getNormalizedHex();
        // Color.parseColor gets a normalized string of 7 or 9 characters. Text that is still no
        // color, such as a non-hex digit or no leading "#", leaves the picker as it is.
        int color;
        try {
            color = Color.parseColor(hex);
        } catch(IllegalArgumentException e) {
            return;
        }
        colorPicker.setColor(color);
    }

    private void saveAndFinish() {
        String newColorHex = getNormalizedHex();
        try {
            Color.parseColor(newColorHex);
        } catch(IllegalArgumentException e) {
            // Text that is no color saves the picker's color instead.
            updateHexFromColor();
            // The field now holds the 9-character form from updateHexFromColor, which normalizing
            // leaves unchanged.
            newColorHex = getNormalizedHex();
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceKey, newColorHex);

        DataMap dataMap = new DataMap();
        dataMap.putString(preferenceKey, newColorHex);

        // The set-all key also copies the color to every element type's "<name>TextColor" key, in
        // both the preferences and the DataMap, so a single save recolors each element.
        if(preferenceKey.equals(getResources().getString(R.string.set_all_text_color_key))) {
            for(WatchFaceElementType watchFaceElementType : WatchFaceElementType.values()) {
                dataMap.putString(watchFaceElementType.toString() + "TextColor", newColorHex);
                editor.putString(watchFaceElementType.toString() + "TextColor", newColorHex);
            }

        }

        // The preference edits are applied before the DataMap is sent and the activity closes.
        editor.apply();

        MobileMessenger.sendDataMap(this, "com.example.omegawatchface.wear", dataMap);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker_activity);

        hexEditText = (EditText) findViewById(R.id.color_et);
        hexEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Runs on every key event the field receives, and returning false lets the
                // EditText still handle the key.
                applyHexToPicker();
                return false;
            }
        });

        colorPicker = (ColorPicker) findViewById(R.id.picker);
        colorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                updateHexFromColor();
            }
        });

        ValueBar valueBar = (ValueBar) findViewById(R.id.valuebar);
        colorPicker.addValueBar(valueBar);

        SaturationBar saturationBar = (SaturationBar) findViewById(R.id.saturationbar);
        colorPicker.addSaturationBar(saturationBar);

        OpacityBar opacityBar = (OpacityBar) findViewById(R.id.opacitybar);
        colorPicker.addOpacityBar(opacityBar);

        // A missing "color" extra starts the picker at white. The hex field is then seeded from
        // the picker so that both show the same value.
        preferenceKey = getIntent().getStringExtra("key");
        int color = getIntent().getIntExtra("color", Color.WHITE);
        colorPicker.setColor(color);

        updateHexFromColor();

        Button okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });

        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.color, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home and the cancel item close without saving, while the save item does the same as the
        // OK button.
        if(id == android.R.id.home || id == R.id.action_cancel) {
            finish();
            return true;
        } else if(id == R.id.action_save) {
            saveAndFinish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
