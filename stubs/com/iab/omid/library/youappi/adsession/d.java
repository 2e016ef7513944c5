// Stand-in for the Open Measurement SDK (youappi partner build; a measurement service, not served): only the members this tree calls.
package com.iab.omid.library.youappi.adsession;

import android.webkit.WebView;

import java.util.List;

/** What the session measures: a native ad with its scripts, or an ad page in a WebView. */
public final class d {
    final g mPartner;
    final WebView mWebView;
    final List<h> mVerificationScripts;

    private d(g partner, WebView webView, List<h> verificationScripts) {
        mPartner = partner;
        mWebView = webView;
        mVerificationScripts = verificationScripts;
    }

    public static d a(g partner, WebView webView, String customReferenceData) {
        // customReferenceData is dropped in this stub, though OMID keeps it for the session.
        return new d(partner, webView, null);
    }

    public static d a(g partner, String omsdkScript, List<h> verificationScripts, String customReferenceData) {
        return new d(partner, null, verificationScripts);
    }
}
