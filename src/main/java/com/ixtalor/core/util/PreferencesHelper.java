/*
 * Wraps one private SharedPreferences file so callers can store and read flags and strings by key.
 */
package com.ixtalor.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtalor.core.provider.ApplicationWrapper;

public class PreferencesHelper {
    private final SharedPreferences preferences;

    private PreferencesHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Each call builds a new wrapper, but every wrapper opens the same named file, so values
     * written through one are seen by the others.
     */
    public static PreferencesHelper getDefault() {
        return new PreferencesHelper(ApplicationWrapper.context()
                .getSharedPreferences("xt_sdk_preferences", Context.MODE_PRIVATE));
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so put
     * and remove do not block the caller.
     */
    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * A key that was never stored reads as false.
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
