// Stand-in for the Open Measurement SDK (youappi partner build; a measurement service, not served): only the members this tree calls.
package com.iab.omid.library.youappi.adsession;

/** The session's owners of impression and video events. */
public final class c {
    final f mImpressionOwner;
    final f mVideoEventsOwner;

    private c(f impressionOwner, f videoEventsOwner) {
        mImpressionOwner = impressionOwner;
        mVideoEventsOwner = videoEventsOwner;
    }

    public static c a(f impressionOwner, f videoEventsOwner, boolean isolateVerificationScripts) {
        // isolateVerificationScripts is ignored in this stub, though OMID keeps it.
        return new c(impressionOwner, videoEventsOwner);
    }
}
