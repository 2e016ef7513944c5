// Stand-in for the Open Measurement SDK partner build (com.iab.omid.library.displayio): ad events.
package com.iab.omid.library.displayio.adsession;


public final class AdEvents {
    private final a adSession;

    private AdEvents(a adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        // A session may get several AdEvents here; the OM SDK throws IllegalStateException for a
        // second one.
        return new AdEvents((a) adSession);
    }

    public void impressionOccurred() {
        if (!adSession.started || adSession.finished) {
            throw new IllegalStateException("AdSession is not started or already finished");
        }
        adSession.getAdSessionStatePublisher().a("impression");
    }
}
