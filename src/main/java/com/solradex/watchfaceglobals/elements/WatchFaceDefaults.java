package com.solradex.watchfaceglobals.elements;

/**
 * Defaults of a watch face as a whole, returned by the element styles.
 */
public class WatchFaceDefaults {
}
