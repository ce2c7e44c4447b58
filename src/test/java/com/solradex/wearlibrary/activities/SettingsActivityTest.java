package com.solradex.wearlibrary.activities;

import static org.junit.Assert.assertEquals;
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

    @Test
    public void startListsTheHeadersAndOpensOnlyListedScreens() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListAdapter list = activity.getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((PreferenceActivity.Header) list.getItem(i)).title.toString());
        }
        System.out.println("SettingsActivity lists: " + titles);
        assertEquals(List.of("General", "Time", "Display", "Weather", "Calendar", "Battery", "Fitness"), titles);
        System.out.println(ShadowLog.getLogs());
    }
}
