// Stand-in for the Open Measurement SDK (youappi partner build; a measurement service, not served): only the members this tree calls.
package com.iab.omid.library.youappi.adsession;

/** Who reports the ad's events: the app's code (a) or the ad's own script (c). */
public final class f {
    public static final f a = new f("native");
    public static final f c = new f("javascript");
    private final String mName;

    private f(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
