/*
 * Gives fixed layout answers for any element and face type. No method here reads watchFaceType,
 * and getSize also ignores ambient, so every element gets the same size, margin, position,
 * alignment and line count. Subclasses return other values by overriding. getIconRes is the only
 * method whose answer depends on the element.
 */
package com.solradex.watchfaceglobals.style;

import android.content.res.Resources;
import android.graphics.Paint;

import com.solradex.watchfaceglobals.R;
import com.solradex.watchfaceglobals.elements.WatchFaceDefaults;
import com.solradex.watchfaceglobals.elements.WatchFaceElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic layout values used for any element and face type that a subclass does not override.
 * Sizes, margins and vertical positions are percentages of the face.
 */
public class BaseElementStyle {

    public float getSize(WatchFaceElementType elementType, int watchFaceType, boolean ambient) {
        return 50;
    }

    public boolean isEnabledFor(WatchFaceElementType elementType, int watchFaceType) {
        return true;
    }

    /**
     * Returns a new empty list on each call, so a caller may add to it without affecting later
     * calls.
     */
    public List<String> getPreferenceKeys(Resources resources) {
        return new ArrayList<>();
    }

    public float getMargin(WatchFaceElementType elementType, int watchFaceType) {
        return 0;
    }

    public WatchFaceDefaults getDefaults() {
        return new WatchFaceDefaults();
    }

    public Paint.Align getAlignment(WatchFaceElementType elementType, int watchFaceType) {
        return Paint.Align.CENTER;
    }

    /**
     * With the percentage layout, 50 places the element at the vertical middle of the face.
     */
    public float getVerticalPosition(WatchFaceElementType elementType, int watchFaceType) {
        return 50;
    }

    public boolean isShown(WatchFaceElementType elementType, int watchFaceType) {
        return true;
    }

    public int getMaxLines(WatchFaceElementType elementType, int watchFaceType) {
        return 1;
    }

    /**
     * The icon shown beside the element's settings row; elements of one group share an icon.
     */
    public int getIconRes(WatchFaceElementType elementType, int watchFaceType) {
        // Each listed group maps to one icon; for example, weatherWind falls through to the
        // weather icon. time and date are not listed, so they take the default time icon.
        switch (elementType) {
            case seconds:
                return R.drawable.ic_seconds_ticker_black;
            case batteryPhone:
            case batteryWatch:
                return R.drawable.ic_battery_black;
            case weather:
            case weatherDescription:
            case weatherHighLow:
            case weatherSunriseSunset:
            case weatherWind:
                return R.drawable.ic_ac_unit_black;
            case eventName:
            case eventTime:
            case eventLocation:
                return R.drawable.ic_event_black;
            case fitnessStepCount:
            case fitnessHeartRate:
            case fitnessDistanceTravelled:
            case fitnessCaloriesExpended:
                return R.drawable.ic_fitness_black;
            case logoApp:
            case logoDeveloper:
                return R.drawable.ic_logo_black;
            default:
                return R.drawable.ic_time_black;
        }
    }
}
