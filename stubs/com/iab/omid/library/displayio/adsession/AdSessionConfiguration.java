// Stand-in for the Open Measurement SDK partner build (com.iab.omid.library.displayio): session configuration.
package com.iab.omid.library.displayio.adsession;

public final class AdSessionConfiguration {
    final Owner impressionOwner;
    final Owner videoEventsOwner;

    private AdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner) {
        this.impressionOwner = impressionOwner;
        this.videoEventsOwner = videoEventsOwner;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner, boolean isolateVerificationScripts) {
        if (impressionOwner == null || impressionOwner == Owner.NONE) {
            throw new IllegalArgumentException("Impression owner is none");
        }
        // isolateVerificationScripts is dropped here; the OM SDK keeps it in the configuration.
        return new AdSessionConfiguration(impressionOwner, videoEventsOwner == null ? Owner.NONE : videoEventsOwner);
    }
}
