// Stand-in for the Open Measurement SDK partner build (com.iab.omid.library.displayio): video events.
package com.iab.omid.library.displayio.adsession.video;

import com.iab.omid.library.displayio.adsession.a;

public final class VideoEvents {
    private final a adSession;

    private VideoEvents(a adSession) {
        this.adSession = adSession;
    }

    private void publish(String event) {
        adSession.getAdSessionStatePublisher().a(event);
    }

    public void start(float duration, float volume) {
        if (duration <= 0 || volume < 0 || volume > 1) {
            throw new IllegalArgumentException("Invalid duration or volume");
        }
        publish("start");
    }

    public void firstQuartile() {
        publish("firstQuartile");
    }

    public void midpoint() {
        publish("midpoint");
    }

    public void thirdQuartile() {
        publish("thirdQuartile");
    }

    public void complete() {
        publish("complete");
    }

    public void pause() {
        publish("pause");
    }

    public void resume() {
        publish("resume");
    }

    public void skipped() {
        publish("skipped");
    }

    /**
     * The volume is ignored in this stub, while OMID checks that it lies in 0..1.
     */
    public void volumeChange(float volume) {
        publish("volumeChange");
    }
}
