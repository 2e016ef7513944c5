// Stand-in for the Open Measurement SDK partner build (com.iab.omid.library.displayio): a session's state as published to measurement.
package com.iab.omid.library.displayio.publisher;

import android.util.Log;

public class AdSessionStatePublisher {
    private boolean screenOn = true;

    public void a(boolean screenOn) {
        this.screenOn = screenOn;
        Log.d("OMID", "session state: screen " + (screenOn ? "on" : "off"));
    }

    public void a(String event) {
        Log.d("OMID", "session event: " + event + (screenOn ? "" : " (screen off)"));
    }
}
