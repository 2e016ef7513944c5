// Stand-in for the OMID inmarket build: publishes a session's state (volume, screen) to its ad view.
package com.iab.omid.library.inmarket.publisher;

public class AdSessionStatePublisher {
    private float volume;
    private boolean screenOn;

    public void a(float deviceVolume) {
        volume = deviceVolume;
    }

    public void a(boolean on) {
        screenOn = on;
    }
}
