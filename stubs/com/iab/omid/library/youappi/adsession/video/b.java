// Stand-in for the Open Measurement SDK (youappi partner build; a measurement service, not served): only the members this tree calls.
package com.iab.omid.library.youappi.adsession.video;

/** A loaded video ad's skip offset (seconds, if skippable), autoplay and position. */
public final class b {
    final Float mSkipOffset;
    final boolean mAutoPlay;
    final a mPosition;

    private b(Float skipOffset, boolean autoPlay, a position) {
        mSkipOffset = skipOffset;
        mAutoPlay = autoPlay;
        mPosition = position;
    }

    public static b a(float skipOffset, boolean autoPlay, a position) {
        return new b(skipOffset, autoPlay, position);
    }

    public static b a(boolean autoPlay, a position) {
        return new b(null, autoPlay, position);
    }
}
