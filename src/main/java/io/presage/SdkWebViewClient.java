package io.presage;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the SDK's views: mraid:// URLs go to handleMraidUrl, other navigations to
 * shouldOverrideUrl, load errors to onLoadError, a lost renderer to onFailure and every request
 * to interceptRequest.
 */
public abstract class SdkWebViewClient extends WebViewClient {
    private static final String MRAID_SCHEME = "mraid://";
    private AdUnit adUnit;

    /**
     * The byte argument is not read; because the constructor is package-private, only classes in
     * io.presage can extend this class directly.
     */
    SdkWebViewClient(byte unused) {
        super();
    }

    public final void setAdUnit(AdUnit adUnit) {
        this.adUnit = adUnit;
    }

    public abstract void onFailure();

    public abstract void handleMraidUrl(String url);

    public abstract void onLoadError(int errorCode, String description, String failingUrl);

    public boolean shouldOverrideUrl(WebView view, String url) {
        return false;
    }

    public WebResourceResponse interceptRequest(WebView view, String url) {
        // By default this hands the URL back to WebViewClient's string overload, which this class
        // does not override, so the platform's default answer applies unless a subclass overrides
        // one of them.
        return shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(MRAID_SCHEME)) {
            handleMraidUrl(url);
            return true;
        }
        return shouldOverrideUrl(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        onLoadError(errorCode, description, failingUrl);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return interceptRequest(view, request.getUrl().toString());
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        onFailure();
        // Returning true tells the platform the app handled the loss, which keeps the process
        // alive; the view itself can no longer be used.
        return true;
    }
}
