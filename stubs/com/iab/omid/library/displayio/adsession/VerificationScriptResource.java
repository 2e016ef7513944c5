// Stand-in for the Open Measurement SDK partner build (com.iab.omid.library.displayio): verification script.
package com.iab.omid.library.displayio.adsession;

import java.net.URL;

public final class VerificationScriptResource {
    private final String vendorKey;
    private final URL resourceUrl;
    private final String parameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String parameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.parameters = parameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL resourceUrl, String parameters) {
        if (vendorKey == null || vendorKey.isEmpty() || resourceUrl == null) {
            throw new IllegalArgumentException("Vendor key and URL are required");
        }
        return new VerificationScriptResource(vendorKey, resourceUrl, parameters);
    }
}
