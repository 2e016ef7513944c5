/*
 * A WebView client bound to one MraidWebView. It forwards page start, page finish, failure, load
 * error and URL-override decisions to that view's ClientAdapter, fetched anew on each call so an
 * adapter set later is still reached. handleMraidUrl sends URLs back into the view through
 * MraidWebView.dispatchMraidUrl. Request interception lets the adapter see each request and block
 * it with the view's empty response; resource loads and responses are also reported to
 * CreativeInfoManager.
 */
package io.presage;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.partials.OguryNetworkBridge;
import com.safedk.android.utils.Logger;

public final class MraidWebViewClient extends SdkWebViewClient {
    /**
     * The owning view; the adapter is read from it on every callback rather than cached here.
     */
    final MraidWebView mraidWebView;

    MraidWebViewClient(MraidWebView webView) {
        // The byte argument only selects the superclass constructor; its meaning lies with
        // SdkWebViewClient.
        super((byte) 0);
        this.mraidWebView = webView;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        CreativeInfoManager.onResourceLoaded("io.presage", view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The superclass response goes through CreativeInfoManager, and whatever that call returns
        // is what the WebView receives.
        return CreativeInfoManager.onWebViewResponse("io.presage", url, super.shouldInterceptRequest(view, url));
    }

    public void onPageFinishedImpl(WebView view, String url) {
        ClientAdapter clientAdapter = this.mraidWebView.getClientAdapter();
        if (clientAdapter != null) {
            clientAdapter.onPageFinished(view, url);
        }
    }

    /**
     * This method has no enabled check, so the network bridge and the timing always run. While the
     * SDK is disabled, getClientAdapter returns null, so the adapter is skipped.
     */
    @Override
    public final void onPageFinished(WebView view, String url) {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/x$CamembertauCalvados;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        OguryNetworkBridge.webViewOnPageFinished(view, url);
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage",
                "Lio/presage/x$CamembertauCalvados;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        onPageFinishedImpl(view, url);
        instance.stopMeasure("Lio/presage/x$CamembertauCalvados;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        ClientAdapter clientAdapter = this.mraidWebView.getClientAdapter();
        if (clientAdapter != null) {
            clientAdapter.onPageStarted(view, url);
        }
    }

    @Override
    public final void onFailure() {
        ClientAdapter clientAdapter = this.mraidWebView.getClientAdapter();
        if (clientAdapter != null) {
            clientAdapter.onError();
        }
    }

    @Override
    public final void handleMraidUrl(String url) {
        MraidWebView.dispatchMraidUrl(this.mraidWebView, url);
    }

    /**
     * When an adapter exists, its answer replaces the superclass decision entirely and the URL is
     * not given to it; with no adapter, the superclass decides.
     */
    @Override
    public final boolean shouldOverrideUrl(WebView view, String url) {
        ClientAdapter clientAdapter = this.mraidWebView.getClientAdapter();
        if (clientAdapter != null) {
            return clientAdapter.shouldOverrideUrl();
        }
        return super.shouldOverrideUrl(view, url);
    }

    @Override
    public final void onLoadError(int errorCode, String description, String failingUrl) {
        new StringBuilder("onReceivedError ").append(errorCode).append(" description ").append(description).append(" ulr ").append(failingUrl);
        ClientAdapter clientAdapter = this.mraidWebView.getClientAdapter();
        if (clientAdapter != null) {
            clientAdapter.onError();
        }
    }

    /**
     * The adapter first sees the request, then decides whether to block it. For example, if
     * shouldBlockRequest returns true for a URL, the page gets the zero-byte
     * MraidWebView.emptyResponse. With no adapter, or when it declines, the superclass handles the
     * request.
     */
    @Override
    public final WebResourceResponse interceptRequest(WebView view, String url) {
        ClientAdapter clientAdapter = this.mraidWebView.getClientAdapter();
        if (clientAdapter != null) {
            clientAdapter.onInterceptRequest(view, url);
        }
        ClientAdapter filteringAdapter = this.mraidWebView.getClientAdapter();
        boolean blocked = false;
        if (filteringAdapter != null && filteringAdapter.shouldBlockRequest(url)) {
            blocked = true;
        }
        return blocked ? MraidWebView.emptyResponse() : super.interceptRequest(view, url);
    }
}
