/*
 * Supplies default layout values for watch-face elements by overriding BaseElementStyle: size,
 * vertical position, alignment, margin, maximum lines, visibility and whether an element starts
 * enabled. Most lookups run in three stages. A switch on the watch-face type gives values for
 * particular layouts, then a switch on the element type alone gives values for any layout, and
 * anything still unmatched falls through to the base class. A watch-face type that has no case of
 * its own in a method, such as -1, goes straight to the type-independent values. The class also
 * lists the three preference keys this style exposes.
 */
package com.solradex.watchfaceglobals.style;

import android.content.res.Resources;
import android.graphics.Paint;

import com.solradex.watchfaceglobals.R;
import com.solradex.watchfaceglobals.elements.WatchFaceDefaults;
import com.solradex.watchfaceglobals.elements.WatchFaceElementType;

import java.util.ArrayList;
import java.util.List;

public class DefaultElementStyle extends BaseElementStyle {
    @Override
    public float getSize(WatchFaceElementType elementType, int watchFaceType, boolean ambient) {
        switch (watchFaceType) {
            case 1:
                switch (elementType) {
                    case eventName:
                    case eventTime:
                    case eventLocation:
                        return 50;
                    case batteryPhone:
                        return 20;
                    case batteryWatch:
                        return 80;
                    case weather:
                        return 10;
                    case weatherSunriseSunset:
                    case weatherHighLow:
                        return 51;
                    case weatherWind:
                    case weatherDescription:
                        return 49;
                }
                // A break rather than a return lets element types this layout doesn't list fall
                // through to the general sizes below, so eventName in type 2 still gets 49.
                break;
            case 2:
                switch (elementType) {
                    case weatherSunriseSunset:
                    case weatherHighLow:
                        return 51;
                    case weatherWind:
                    case weatherDescription:
                        return 49;
                }
                break;
            case 3:
                switch (elementType) {
                    case seconds:
                        return 75;
                }
                break;
            // Type 4 differs from the general sizes only for weather, and its other entries repeat
            // the values below.
            case 4:
                switch (elementType) {
                    case weather:
                        return 50;
                    case weatherSunriseSunset:
                    case weatherHighLow:
                        return 60;
                    case weatherWind:
                    case weatherDescription:
                        return 40;
                    case eventName:
                        return 49;
                    case eventTime:
                    case eventLocation:
                        return 51;
                }
                break;
            default:
                break;
        }

        switch (elementType) {
            case logoApp:
                return 15;
            case logoDeveloper:
                return 85;
            case batteryPhone:
            case batteryWatch:
                return 20;
            case weatherSunriseSunset:
            case weatherHighLow:
                return 60;
            case weatherWind:
            case weatherDescription:
                return 40;
            case eventName:
                return 49;
            case eventTime:
            case eventLocation:
                return 51;
            case seconds:
                return 80;
            case fitnessDistanceTravelled:
            case fitnessHeartRate:
                return 50;
            case fitnessStepCount:
                return 32;
            case fitnessCaloriesExpended:
                return 68;
        }

        return super.getSize(elementType, watchFaceType, ambient);
    }

    @Override
    public boolean isEnabledFor(WatchFaceElementType elementType, int watchFaceType) {
        // Both logos start disabled in types 1 and 3. Every other type, including the -1 used by
        // preference rows, defers to the base class.
        if(watchFaceType == 1
                || watchFaceType == 3) {
            switch (elementType) {
                case logoApp:
                case logoDeveloper:
                    return false;
            }
        }

        return super.isEnabledFor(elementType, watchFaceType);
    }

    @Override
    public List<String> getPreferenceKeys(Resources resources) {
        // A new list is built on each call, so a caller can change it without affecting later
        // calls.
        List<String> preferenceKeys = new ArrayList<>();

        preferenceKeys.add(resources.getString(R.string.battery_style_key));
        preferenceKeys.add(resources.getString(R.string.battery_ambient_indicator_mode_key));
        preferenceKeys.add(resources.getString(R.string.seconds_ticker_key));

        return preferenceKeys;
    }

    @Override
    public float getMargin(WatchFaceElementType elementType, int watchFaceType) {
        // Logos get a margin of 12 in every watch-face type, and all other elements use the base
        // margin.
        switch (elementType) {
            case logoApp:
            case logoDeveloper:
                return 12;
        }

        return super.getMargin(elementType, watchFaceType);
    }

    @Override
    public WatchFaceDefaults getDefaults() {
        return super.getDefaults();
    }

    @Override
    public Paint.Align getAlignment(WatchFaceElementType elementType, int watchFaceType) {
        // Type 1 centers the event lines and splits the two battery readings, phone right and
        // watch left. In every other type both batteries are right-aligned.
        if(watchFaceType == 1) {
            switch (elementType) {
                case eventName:
                case eventTime:
                case eventLocation:
                    return Paint.Align.CENTER;
                case batteryPhone:
                    return Paint.Align.RIGHT;
                case batteryWatch:
                    return Paint.Align.LEFT;
            }
        }

        // Elements not listed here, such as time and date, take the base alignment.
        switch (elementType) {
            case batteryPhone:
            case batteryWatch:
                return Paint.Align.RIGHT;
            case weatherWind:
            case weatherDescription:
                return Paint.Align.RIGHT;
            case weatherHighLow:
            case weatherSunriseSunset:
                return Paint.Align.LEFT;
            case seconds:
                return Paint.Align.LEFT;
            case eventName:
                return Paint.Align.RIGHT;
            case eventTime:
            case eventLocation:
                return Paint.Align.LEFT;
        }

        return super.getAlignment(elementType, watchFaceType);
    }

    @Override
    public float getVerticalPosition(WatchFaceElementType elementType, int watchFaceType) {
        switch (watchFaceType) {
            case 1:
                // Matched by the element type's ordinal position
                switch (elementType.ordinal()) {
                    // These numbers are positions in WatchFaceElementType's declaration order.
                    // Reordering or inserting constants changes which elements receive these
                    // values.
                    case 7:
                        return 55;
                    case 22:
                    case 23:
                        return 65;
                    case 4:
                        return 75;
                    case 6:
                        return 85;
                    case 5:
                        return 95;
                }
                break;
            case 2:
                // Types 2 and 4 use the same positions except for weather, which sits at 95 in
                // type 2 and 86 in type 4.
                switch (elementType) {
                    case weatherDescription:
                    case weatherSunriseSunset:
                        return 75;
                    case weatherHighLow:
                    case weatherWind:
                        return 85;
                    case weather:
                        return 95;
                    case eventName:
                    case eventLocation:
                        return 36;
                    case eventTime:
                        return 24;
                }
                break;
            case 4:
                switch (elementType) {
                    case weather:
                        return 86;
                    case weatherDescription:
                    case weatherSunriseSunset:
                        return 75;
                    case weatherHighLow:
                    case weatherWind:
                        return 85;
                    case eventName:
                    case eventLocation:
                        return 36;
                    case eventTime:
                        return 24;
                }
                break;
            default:
                break;
        }

        // Type 3, and any type without a case above, reads positions only from here; for example,
        // eventTime in type 3 gets 75.
        switch (elementType) {
            case weather:
                return 33;
            case weatherDescription:
            case weatherSunriseSunset:
                return 35;
            case weatherWind:
            case weatherHighLow:
                return 25;
            case seconds:
                return 53;
            case time:
                return 54;
            case date:
                return 66;
            case batteryPhone:
                return 45;
            case batteryWatch:
                return 55;
            case eventName:
            case eventLocation:
                return 88;
            case eventTime:
                return 75;
            case fitnessCaloriesExpended:
            case fitnessDistanceTravelled:
            case fitnessHeartRate:
            case fitnessStepCount:
                return 15;
            case logoApp:
            case logoDeveloper:
                return 66;
        }

        return super.getVerticalPosition(elementType, watchFaceType);
    }

    @Override
    public boolean isShown(WatchFaceElementType elementType, int watchFaceType) {
        // The four secondary weather lines are hidden in types 0 and 4, and elsewhere they follow
        // the base class.
        if(watchFaceType == 0
                || watchFaceType == 4) {
            switch (elementType) {
                case weatherDescription:
                case weatherSunriseSunset:
                case weatherWind:
                case weatherHighLow:
                    return false;
            }
        }

        switch (elementType) {
            // date is hidden in every watch-face type, since the type-specific check above never
            // returns for it.
            case date:
                return false;
        }

        return super.isShown(elementType, watchFaceType);
    }

    @Override
    public int getMaxLines(WatchFaceElementType elementType, int watchFaceType) {
        // Types 1 and 2 give some weather and battery elements 0 or 2 lines, and these values are
        // returned directly with no further lookup.
        switch (watchFaceType) {
            case 1:
                switch (elementType) {
                    case batteryWatch:
                    case weatherDescription:
                    case weatherWind:
                        return 2;
                    case batteryPhone:
                    case weatherHighLow:
                    case weatherSunriseSunset:
                        return 0;
                }
                break;
            case 2:
                switch (elementType) {
                    case weatherDescription:
                    case weatherWind:
                        return 2;
                    case weatherHighLow:
                    case weatherSunriseSunset:
                    case weather:
                        return 0;
                }
                break;
            default:
                break;
        }

        // Outside those cases, weather and the four fitness elements get 1 line and high/low and
        // sunrise/sunset get 2. For example, weatherHighLow gets 0 in type 1 but 2 in type 3.
        switch (elementType) {
            case weather:
            case fitnessCaloriesExpended:
            case fitnessStepCount:
            case fitnessHeartRate:
            case fitnessDistanceTravelled:
                return 1;
            case weatherHighLow:
            case weatherSunriseSunset:
                return 2;
        }

        return super.getMaxLines(elementType, watchFaceType);
    }
}
