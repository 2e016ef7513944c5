/*
 * Loads a Settings from the private preferences file named by PREFERENCES, or returns null when
 * the count has never been written.
 */
package io.presage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the SDK's settings from its preferences; null when none are stored.
 */
public final class SettingsStore {
    private static final String PREFERENCES = "io.presage.settings";
    private static final String KEY_COUNT = "count";

    public static Settings load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The contains check tells a missing value from a stored 0, so the 0 default of getInt is
        // never what gets returned.
        return preferences.contains(KEY_COUNT) ? new Settings(preferences.getInt(KEY_COUNT, 0)) : null;
    }
}
