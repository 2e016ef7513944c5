/*
 * Writes the SDK's messages to the Android debug log under the given tag.
 */
package com.garleno.sdk.logic;

import android.util.Log;

/**
 * The SDK's log.
 */
public class Logger {

    public void log(String tag, String message) {
        Log.d(tag, message);
    }
}
