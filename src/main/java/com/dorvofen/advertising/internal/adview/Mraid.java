/*
 * Reads the mraid.js asset whole into a string for ad pages.
 */
package com.dorvofen.advertising.internal.adview;

import android.content.Context;

import com.dorvofen.core.PwLog;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The MRAID bridge script that ad pages use.
 */
public final class Mraid {

    private static final String TAG = "Mraid";
    private static final String MRAID_JS = "mraid.js";

    public static String getMraidJs(Context context) {
        try (InputStream in = context.getAssets().open(MRAID_JS); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only the start of input, so the single token is the whole
            // file; an empty file gives an empty string.
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            PwLog.w(TAG, "No MRAID script: " + e.getMessage());
            // A missing or unreadable asset also gives an empty string instead of an error.
            return "";
        }
    }
}
