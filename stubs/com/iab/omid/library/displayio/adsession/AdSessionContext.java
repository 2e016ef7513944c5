// Stand-in for the Open Measurement SDK partner build (com.iab.omid.library.displayio): session context.
package com.iab.omid.library.displayio.adsession;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public final class AdSessionContext {
    final Partner partner;
    final WebView webView;
    final List<VerificationScriptResource> verificationScriptResources;

    private AdSessionContext(Partner partner, WebView webView, List<VerificationScriptResource> resources) {
        if (partner == null) {
            throw new IllegalArgumentException("Partner is null");
        }
        this.partner = partner;
        this.webView = webView;
        this.verificationScriptResources = resources;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String customReferenceData) {
        if (webView == null) {
            throw new IllegalArgumentException("WebView is null");
        }
        // customReferenceData, and for native sessions the OM script, are not kept here; the OM
        // SDK stores them in the context.
        return new AdSessionContext(partner, webView, new ArrayList<VerificationScriptResource>());
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> verificationScriptResources, String customReferenceData) {
        if (omidJsScriptContent == null || verificationScriptResources == null) {
            throw new IllegalArgumentException("OM script and verification resources are required");
        }
        return new AdSessionContext(partner, null, new ArrayList<>(verificationScriptResources));
    }
}
