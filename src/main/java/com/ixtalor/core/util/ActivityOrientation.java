/*
 * The two orientation choices, portrait and landscape.
 */
package com.ixtalor.core.util;

public enum ActivityOrientation {
    SCREEN_ORIENTATION_PORTRAIT,
    SCREEN_ORIENTATION_LANDSCAPE
}
