/*
 * Wraps one private SharedPreferences file for int values by key; another ConfigStore opened with
 * the same name sees the same values.
 */
package com.zaldevan.net.translation.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Ints kept in the SharedPreferences file of the given name. */
public class ConfigStore {

    private final SharedPreferences preferences;

    public ConfigStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // following getInt already returns the new value.
        preferences.edit().putInt(key, value).apply();
    }
}
