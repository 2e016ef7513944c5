// Stand-in for the Open Measurement SDK (youappi partner build; a measurement service, not served): only the members this tree calls.
package com.iab.omid.library.youappi.adsession.video;

/** The video events of a session, reported through it. */
public final class c {
    private final com.iab.omid.library.youappi.adsession.b mSession;

    private c(com.iab.omid.library.youappi.adsession.b session) {
        mSession = session;
    }

    public static c a(com.iab.omid.library.youappi.adsession.b session) {
        return new c(session);
    }

    public void a(b properties) {
        event("loaded skipOffset=" + properties.mSkipOffset);
    }

    /**
     * This stub does not check its arguments, while OMID throws IllegalArgumentException for a
     * non-positive duration or a volume outside 0..1.
     */
    public void a(float duration, float volume) {
        event("start " + duration + " " + volume);
    }

    public void a() {
        event("firstQuartile");
    }

    public void b() {
        event("midpoint");
    }

    public void c() {
        event("thirdQuartile");
    }

    public void d() {
        event("complete");
    }

    public void e() {
        event("pause");
    }

    public void f() {
        event("resume");
    }

    public void g() {
        event("skipped");
    }

    public void a(float volume) {
        event("volumeChange " + volume);
    }

    private void event(String name) {
        mSession.event(name);
    }
}
