// Stand-in for the Open Measurement SDK (youappi partner build; a measurement service, not served): only the members this tree calls.
package com.iab.omid.library.youappi.adsession;

/** The ad's impression event. */
public final class a {
    private final b mSession;

    private a(b session) {
        mSession = session;
    }

    public static a a(b session) {
        return new a(session);
    }

    public void a() {
        mSession.event("impression");
    }
}
