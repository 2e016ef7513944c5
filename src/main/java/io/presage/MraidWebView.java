/*
 * A WebView that shows one ad creative. The private constructor wires the ad, a shared
 * WebViewManager, a UrlHandler built on CreativeCommands, a UrlFilter and a MraidWebViewClient,
 * then installs that client. Nearly every public method is a thin wrapper that logs and asks
 * DexBridge.isSDKEnabled("io.presage"). When that check fails, the wrapper returns a fallback
 * (null, false, a generated empty object or nothing); otherwise it times the matching Impl method
 * between StartTimeStats.startMeasure and stopMeasure. URLs from the client return through
 * dispatchMraidUrl into handleMraidUrlImpl, which signals that loading finished on a filter match
 * and then passes the URL to the handler.
 */
package io.presage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.ByteArrayInputStream;

@SuppressLint({"ViewConstructor"})
public final class MraidWebView extends WebView {
    // Optional listener, set only through setClientAdapter and null until then; every caller in
    // these files checks it for null before notifying it.
    private ClientAdapter clientAdapter;
    // Created in the constructor; setWebViewClientImpl compares any incoming client against this
    // instance.
    private SdkWebViewClient mraidWebViewClient;
    private Ad ad;
    // Receives every URL that reaches handleMraidUrlImpl, together with this view and the ad's
    // unit.
    private UrlHandler mraidUrlHandler;
    // Set to true by the constructor when the SDK is enabled; the public getter reports false
    // whenever the SDK is disabled.
    private boolean showSdkCloseButton;
    // Manager obtained for this view's Context; it is told onLoaded when a URL matches the filter,
    // and the URL handler shares the same instance.
    private WebViewManager webViewManager;
    // Built from a fixed pattern string; decides which URLs count as the page having loaded.
    private UrlFilter urlFilter;

    // Public entry point. The private constructor does all the setup, and this one then stops the
    // construction timing that runs under the same descriptor string.
    public MraidWebView(Context context, Ad ad) {
        this(context, ad, logConstruction());
        StartTimeStats.getInstance().stopMeasure("Lio/presage/x;-><init>(Landroid/content/Context;Lio/presage/BriedeMelun;)V");
    }

    // Logs before delegating, since no statement may precede this(...)
    private static StartTimeStats logConstruction() {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/x;-><init>(Landroid/content/Context;Lio/presage/BriedeMelun;)V");
        return StartTimeStats.getInstance();
    }

    // Order matters: the WebViewManager and then the adapter get onLoaded before mraidUrlHandler
    // acts on the same URL. A URL that does not match reaches only the handler. This relies on ad,
    // urlFilter, webViewManager and mraidUrlHandler being set, which the constructor does only
    // when the SDK is enabled.
    private void handleMraidUrlImpl(String url) {
        boolean mismatch = !this.urlFilter.matches((CharSequence) url);
        if (!mismatch) {
            this.webViewManager.onLoaded(this);
            ClientAdapter clientAdapter = this.clientAdapter;
            if (clientAdapter != null) {
                clientAdapter.onLoaded((WebView) this);
            }
        }
        this.mraidUrlHandler.handleUrl(url, this, this.ad.getAdUnit());
    }

    // Reached only through dispatchMraidUrl, which has already checked the enabled flag; the check
    // repeats here, and the URL is dropped if the SDK is disabled.
    private final void handleMraidUrl(String url) {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/x;->a(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("io.presage")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage", "Lio/presage/x;->a(Ljava/lang/String;)V");
        handleMraidUrlImpl(url);
        instance.stopMeasure("Lio/presage/x;->a(Ljava/lang/String;)V");
    }

    // Passes this view so the client can read the current ClientAdapter and send URLs back through
    // dispatchMraidUrl.
    private SdkWebViewClient createWebViewClientImpl() {
        return new MraidWebViewClient(this);
    }

    // When the SDK is disabled, this returns a placeholder from DexBridge.generateEmptyObject
    // instead of a MraidWebViewClient.
    private final SdkWebViewClient createWebViewClient() {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/x;->c()Lio/presage/SaintPaulin;");
        if (!DexBridge.isSDKEnabled("io.presage")) {
            return (SdkWebViewClient) DexBridge.generateEmptyObject("Lio/presage/SdkWebViewClient;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage", "Lio/presage/x;->c()Lio/presage/SaintPaulin;");
        SdkWebViewClient client = createWebViewClientImpl();
        instance.stopMeasure("Lio/presage/x;->c()Lio/presage/SaintPaulin;");
        return client;
    }

    // Requires mraidWebViewClient to exist, which is why the constructor calls setAdUnit only
    // after createWebViewClient.
    private void setAdUnitImpl(AdUnit adUnit) {
        this.mraidWebViewClient.setAdUnit(adUnit);
    }

    private final void setAdUnit(AdUnit adUnit) {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/x;->setAdUnit(Lio/presage/CarreMirabelle;)V");
        if (!DexBridge.isSDKEnabled("io.presage")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage", "Lio/presage/x;->setAdUnit(Lio/presage/CarreMirabelle;)V");
        setAdUnitImpl(adUnit);
        instance.stopMeasure("Lio/presage/x;->setAdUnit(Lio/presage/CarreMirabelle;)V");
    }

    // Removes this ad's id from AdSession, then tells the adapter if there is one; ad must be
    // non-null, which holds only when the constructor ran its setup.
    public void releaseImpl() {
        AdSession.unregister(this.ad.getId());
        ClientAdapter clientAdapter = this.clientAdapter;
        if (clientAdapter != null) {
            clientAdapter.onReleased();
        }
    }

    // Public teardown. When the SDK is disabled it returns early, so AdSession.unregister is not
    // called and the adapter gets no onReleased.
    public final void release() {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/x;->a()V");
        if (!DexBridge.isSDKEnabled("io.presage")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage", "Lio/presage/x;->a()V");
        releaseImpl();
        instance.stopMeasure("Lio/presage/x;->a()V");
    }

    public boolean getShowSdkCloseButtonImpl() {
        return this.showSdkCloseButton;
    }

    // Returns false, not the stored flag, while the SDK is disabled.
    public final boolean getShowSdkCloseButton() {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/x;->getShowSdkCloseButton()Z");
        if (!DexBridge.isSDKEnabled("io.presage")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage", "Lio/presage/x;->getShowSdkCloseButton()Z");
        boolean showButton = getShowSdkCloseButtonImpl();
        instance.stopMeasure("Lio/presage/x;->getShowSdkCloseButton()Z");
        return showButton;
    }

    public void setShowSdkCloseButtonImpl(boolean show) {
        this.showSdkCloseButton = show;
    }

    public final void setShowSdkCloseButton(boolean show) {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/x;->setShowSdkCloseButton(Z)V");
        if (!DexBridge.isSDKEnabled("io.presage")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage", "Lio/presage/x;->setShowSdkCloseButton(Z)V");
        setShowSdkCloseButtonImpl(show);
        instance.stopMeasure("Lio/presage/x;->setShowSdkCloseButton(Z)V");
    }

    public ClientAdapter getClientAdapterImpl() {
        return this.clientAdapter;
    }

    // Returns null while the SDK is disabled; every MraidWebViewClient callback treats that the
    // same as having no adapter.
    public final ClientAdapter getClientAdapter() {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/x;->getClientAdapter()Lio/presage/y;");
        if (!DexBridge.isSDKEnabled("io.presage")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage", "Lio/presage/x;->getClientAdapter()Lio/presage/y;");
        ClientAdapter adapter = getClientAdapterImpl();
        instance.stopMeasure("Lio/presage/x;->getClientAdapter()Lio/presage/y;");
        return adapter;
    }

    public void setClientAdapterImpl(ClientAdapter clientAdapter) {
        this.clientAdapter = clientAdapter;
    }

    // Has no effect while the SDK is disabled, so an adapter passed then is never stored and gets
    // no callbacks.
    public final void setClientAdapter(ClientAdapter clientAdapter) {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/x;->setClientAdapter(Lio/presage/y;)V");
        if (!DexBridge.isSDKEnabled("io.presage")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage", "Lio/presage/x;->setClientAdapter(Lio/presage/y;)V");
        setClientAdapterImpl(clientAdapter);
        instance.stopMeasure("Lio/presage/x;->setClientAdapter(Lio/presage/y;)V");
    }

    public UrlHandler getMraidUrlHandlerImpl() {
        return this.mraidUrlHandler;
    }

    // Returns null while the SDK is disabled, even if a handler is stored.
    public final UrlHandler getMraidUrlHandler() {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/x;->getMraidUrlHandler()Lio/presage/SaintNectaire;");
        if (!DexBridge.isSDKEnabled("io.presage")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage", "Lio/presage/x;->getMraidUrlHandler()Lio/presage/SaintNectaire;");
        UrlHandler urlHandler = getMraidUrlHandlerImpl();
        instance.stopMeasure("Lio/presage/x;->getMraidUrlHandler()Lio/presage/SaintNectaire;");
        return urlHandler;
    }

    public void setMraidUrlHandlerImpl(UrlHandler urlHandler) {
        this.mraidUrlHandler = urlHandler;
    }

    // Replaces the handler that the constructor built, so later URLs from handleMraidUrlImpl go to
    // the new one.
    public final void setMraidUrlHandler(UrlHandler urlHandler) {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/x;->setMraidUrlHandler(Lio/presage/SaintNectaire;)V");
        if (!DexBridge.isSDKEnabled("io.presage")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage", "Lio/presage/x;->setMraidUrlHandler(Lio/presage/SaintNectaire;)V");
        setMraidUrlHandlerImpl(urlHandler);
        instance.stopMeasure("Lio/presage/x;->setMraidUrlHandler(Lio/presage/SaintNectaire;)V");
    }

    public SdkWebViewClient getMraidWebViewClientImpl() {
        return this.mraidWebViewClient;
    }

    // While the SDK is disabled, this returns a generated placeholder, not the stored client.
    public final SdkWebViewClient getMraidWebViewClient() {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/x;->getMraidWebViewClient()Lio/presage/SaintPaulin;");
        if (!DexBridge.isSDKEnabled("io.presage")) {
            return (SdkWebViewClient) DexBridge.generateEmptyObject("Lio/presage/SdkWebViewClient;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage", "Lio/presage/x;->getMraidWebViewClient()Lio/presage/SaintPaulin;");
        SdkWebViewClient client = getMraidWebViewClientImpl();
        instance.stopMeasure("Lio/presage/x;->getMraidWebViewClient()Lio/presage/SaintPaulin;");
        return client;
    }

    // Whatever the comparison gives, the given client is then passed to WebView.setWebViewClient.
    public void setWebViewClientImpl(WebViewClient webViewClient) {
        if (!Checks.areEqual((Object) this.mraidWebViewClient, (Object) webViewClient)) {
            // the error is only created, not thrown
            new IllegalAccessError("Cannot change the webview client for MraidWebView");
        }
        super.setWebViewClient(webViewClient);
    }

    // The constructor's own call comes through this override too. While the SDK is disabled, the
    // client goes straight to the superclass without the comparison.
    @Override
    public final void setWebViewClient(WebViewClient webViewClient) {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/x;->setWebViewClient(Landroid/webkit/WebViewClient;)V");
        if (!DexBridge.isSDKEnabled("io.presage")) {
            super.setWebViewClient(webViewClient);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage", "Lio/presage/x;->setWebViewClient(Landroid/webkit/WebViewClient;)V");
        setWebViewClientImpl(webViewClient);
        instance.stopMeasure("Lio/presage/x;->setWebViewClient(Landroid/webkit/WebViewClient;)V");
    }

    // Text uses the identity hash in hex; for example, a hash of 255 gives "MraidWebView>> ff". It
    // reflects no ad or state.
    public String toStringImpl() {
        StringBuilder sb = new StringBuilder();
        sb.append("MraidWebView>> ");
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        return sb.toString();
    }

    // While the SDK is disabled, the result is a DexBridge placeholder string rather than the
    // superclass text.
    @Override
    public final String toString() {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/x;->toString()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("io.presage")) {
            super.toString();
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage", "Lio/presage/x;->toString()Ljava/lang/String;");
        String s = toStringImpl();
        instance.stopMeasure("Lio/presage/x;->toString()Ljava/lang/String;");
        return s;
    }

    // While the SDK is disabled, the view measures as 0 by 0 and takes no space; otherwise the
    // normal WebView measurement applies.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("io.presage")) {
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    // Every touch is reported to DetectTouchUtils before normal dispatch, whatever the enabled
    // state.
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        DexBridge.isSDKEnabled("io.presage");
        DetectTouchUtils.webViewOnTouch(this, motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    // Empty body served in place of blocked requests
    private static WebResourceResponse createEmptyResponseImpl() {
        // The body has zero bytes, so the page gets a response with no content instead of the
        // requested resource.
        byte[] bytes = "".getBytes(CharsetHolder.DEFAULT);
        return new WebResourceResponse("text/image", "UTF-8", new ByteArrayInputStream(bytes));
    }

    private static WebResourceResponse createEmptyResponse() {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/x;->d()Landroid/webkit/WebResourceResponse;");
        if (!DexBridge.isSDKEnabled("io.presage")) {
            return (WebResourceResponse) DexBridge.generateEmptyObject("Landroid/webkit/WebResourceResponse;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage", "Lio/presage/x;->d()Landroid/webkit/WebResourceResponse;");
        WebResourceResponse response = createEmptyResponseImpl();
        instance.stopMeasure("Lio/presage/x;->d()Landroid/webkit/WebResourceResponse;");
        return response;
    }

    public static WebResourceResponse emptyResponseImpl() {
        return createEmptyResponse();
    }

    // Public entry used by MraidWebViewClient.interceptRequest. The call passes through
    // emptyResponseImpl and createEmptyResponse, and createEmptyResponse checks the enabled flag
    // again before building the response.
    public static final WebResourceResponse emptyResponse() {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/x;->b()Landroid/webkit/WebResourceResponse;");
        if (!DexBridge.isSDKEnabled("io.presage")) {
            return (WebResourceResponse) DexBridge.generateEmptyObject("Landroid/webkit/WebResourceResponse;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage", "Lio/presage/x;->b()Landroid/webkit/WebResourceResponse;");
        WebResourceResponse response = emptyResponseImpl();
        instance.stopMeasure("Lio/presage/x;->b()Landroid/webkit/WebResourceResponse;");
        return response;
    }

    public static void dispatchMraidUrlImpl(MraidWebView mraidWebView, String url) {
        mraidWebView.handleMraidUrl(url);
    }

    // Static route that lets MraidWebViewClient reach the private handleMraidUrl; mraidWebView
    // must be non-null.
    public static final void dispatchMraidUrl(MraidWebView mraidWebView, String url) {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/x;->a(Lio/presage/x;Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("io.presage")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage", "Lio/presage/x;->a(Lio/presage/x;Ljava/lang/String;)V");
        dispatchMraidUrlImpl(mraidWebView, url);
        instance.stopMeasure("Lio/presage/x;->a(Lio/presage/x;Ljava/lang/String;)V");
    }

    // The third argument exists only so that logConstruction runs before super(context). If
    // startMeasureIfSDKEnabled returns false, every field keeps its default (null or false) and no
    // client is set here.
    private MraidWebView(Context context, Ad ad, StartTimeStats startTimeStats) {
        super(context);
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/x;-><init>(Landroid/content/Context;Lio/presage/BriedeMelun;)V");
        if (DexBridge.startMeasureIfSDKEnabled("io.presage|Lio/presage/x;-><init>(Landroid/content/Context;Lio/presage/BriedeMelun;)V")) {
            this.ad = ad;
            this.showSdkCloseButton = true;
            // The URL handler built on the next line shares this manager with handleMraidUrlImpl.
            this.webViewManager = WebViewManager.Companion.getInstance(context);
            this.mraidUrlHandler = new UrlHandlerImpl(new CreativeCommands(this), this.webViewManager);
            this.urlFilter = new UrlFilter("bunaZiua");
            // The client must exist before the next two calls: setAdUnit reads mraidWebViewClient
            // and setWebViewClient installs it.
            this.mraidWebViewClient = createWebViewClient();
            setAdUnit(this.ad.getAdUnit());
            // Goes through the overridden setWebViewClient, so setWebViewClientImpl compares the
            // client with itself and then installs it.
            setWebViewClient(this.mraidWebViewClient);
        }
    }
}
