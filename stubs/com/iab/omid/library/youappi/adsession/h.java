// Stand-in for the Open Measurement SDK (youappi partner build; a measurement service, not served): only the members this tree calls.
package com.iab.omid.library.youappi.adsession;

import java.net.URL;

/** A verification vendor's script: its key, URL and parameters. */
public final class h {
    private final String mVendorKey;
    private final URL mUrl;
    private final String mParams;

    private h(String vendorKey, URL url, String params) {
        mVendorKey = vendorKey;
        mUrl = url;
        mParams = params;
    }

    public static h a(String vendorKey, URL url) {
        return new h(vendorKey, url, null);
    }

    public static h a(String vendorKey, URL url, String params) {
        return new h(vendorKey, url, params);
    }

    public URL b() {
        return mUrl;
    }

    public String c() {
        return mParams;
    }
}
