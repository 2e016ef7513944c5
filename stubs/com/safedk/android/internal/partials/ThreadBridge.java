// Stand-in for the SafeDK monitor: thread starts are only logged.
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

public class ThreadBridge {
    public static void sendThreadReport(String sdk) {
        Logger.d("SafeDKThread", sdk + " starts a thread");
    }
}
