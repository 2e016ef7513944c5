// Stand-in for the Open Measurement SDK (youappi partner build; a measurement service, not served): only the members this tree calls.
package com.iab.omid.library.youappi.adsession;

/** The integration partner's name and version. */
public final class g {
    final String mName;
    final String mVersion;

    private g(String name, String version) {
        mName = name;
        mVersion = version;
    }

    public static g a(String name, String version) {
        return new g(name, version);
    }
}
