/*
 * Writes rewarded visit records as JSON strings into a private preferences file, one per key.
 */
package com.dorvofen.advertising.internal.rewardedvisit;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Properties;

/**
 * Keeps rewarded visit records in the app's preferences, one JSON entry per key.
 */
public final class SharedStorage {

    private static final String PREFS_NAME = "com.dorvofen.advertising.rvisit";
    private final SharedPreferences prefs;

    private SharedStorage(Context context) {
        // Takes the application context for the file; every instance opens the same preferences
        // file.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedStorage getSharedStorageInstance(Context context) {
        return new SharedStorage(context);
    }

    public void writeData(String key, Properties props) {
        // A later write to the same key replaces the earlier record; apply saves to disk in the
        // background.
        prefs.edit().putString(key, new JSONObject(props).toString()).apply();
    }
}
