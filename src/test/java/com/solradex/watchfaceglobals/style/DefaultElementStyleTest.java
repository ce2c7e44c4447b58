/*
 * Checks DefaultElementStyle's lookups for faces -1 through 4 against a table of expected values,
 * and checks that the time element's style is the same on every face.
 */
package com.solradex.watchfaceglobals.style;

import static com.solradex.watchfaceglobals.elements.WatchFaceElementType.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Paint.Align;

import com.solradex.watchfaceglobals.R;

import org.junit.Test;

import java.util.*;

public class DefaultElementStyleTest {
    private final DefaultElementStyle s = new DefaultElementStyle();

    /**
     * Returns thirteen lookups in a fixed order; each row of expected lists the same values in
     * that order.
     */
    private List<Object> lookups(int f) {
        return Arrays.asList(s.getSize(batteryWatch, f, false), s.getSize(weather, f, false),
                s.getSize(seconds, f, true), s.isEnabledFor(logoApp, f), s.isShown(weatherWind, f), s.isShown(date, f),
                s.getMaxLines(batteryPhone, f), s.getMaxLines(weatherHighLow, f), s.getMaxLines(weather, f),
                s.getAlignment(batteryWatch, f), s.getAlignment(eventName, f), s.getVerticalPosition(weather, f),
                s.getMargin(logoDeveloper, f));
    }

    @Test
    public void faceSpecificValuesOverrideSharedOnesWhichOverrideTheBase() {
        Align l = Align.LEFT, r = Align.RIGHT, c = Align.CENTER;
        Object[][] expected = {
                {20f, 50f, 80f, true, true, false, 1, 2, 1, r, r, 33f, 12f},
                {20f, 50f, 80f, true, false, false, 1, 2, 1, r, r, 33f, 12f},
                {80f, 10f, 80f, false, true, false, 0, 0, 1, l, c, 95f, 12f},
                {20f, 50f, 80f, true, true, false, 1, 0, 0, r, r, 95f, 12f},
                {20f, 50f, 75f, false, true, false, 1, 2, 1, r, r, 33f, 12f},
                {20f, 50f, 80f, true, false, false, 1, 2, 1, r, r, 86f, 12f}};
        // Row f + 1 belongs to face f, so the first row is face -1. The row for face 0 differs
        // from face -1's only in the weatherWind shown flag, and the row for face 4 differs in
        // that flag and in weather's vertical position of 86.
        for (int f = -1; f <= 4; f++) {
            assertEquals("face " + f, Arrays.asList(expected[f + 1]), lookups(f));
            // The time element must give the same eight values on every face.
            assertEquals("time on face " + f, Arrays.asList(50f, true, true, 1, c, 0f, 54f, R.drawable.ic_time_black),
                    Arrays.asList(s.getSize(time, f, false), s.isEnabledFor(time, f), s.isShown(time, f),
                            s.getMaxLines(time, f), s.getAlignment(time, f), s.getMargin(time, f),
                            s.getVerticalPosition(time, f), s.getIconRes(time, f)));
        }
    }
}

