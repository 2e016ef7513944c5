package com.nortafen.m2m.internal.webview;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.OkNetworkTask;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.inMarketNetworkBridge;
import com.safedk.android.utils.Logger;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class M2MWebViewClient extends WebViewClient {

    /**
     * Assigned only in the static block, and only when the SDK is enabled for this package;
     * otherwise it stays null.
     */
    private static String TAG							;
    /**
     * Load timeout of 20,000 ms; the timer ticks every fifth of it, so a stalled page logs
     * progress in 4,000 ms steps before onFinish fires.
     */
    private static final long TIMEOUT_INTERVAL 			= 1000 * 20;
    /**
     * Set true only by onPageFinished after an error-free load, and reset by onPageStarted; while
     * false, shouldOverrideUrlLoading lets the WebView navigate on its own.
     */
    private boolean finished 							= false;
    /**
     * Set by either onReceivedError and cleared by onPageStarted; if it is set when the page
     * finishes, the load is not marked finished, the timer keeps running and loadFinished is not
     * sent.
     */
    private boolean hasError 							= false;
    private M2MWebView webView 							;
    /**
     * Changed only by tasks posted to the main thread; readers lock this list and copy it before
     * invoking callbacks.
     */
    private List<M2MWebViewClientListener> listeners 	= new ArrayList<M2MWebViewClientListener>();
    /**
     * Bound to the main looper, so all listener changes and callbacks run there in posting order.
     */
    private Handler mainHandler  						= new Handler(Looper.getMainLooper());
    private CountDownTimer timeOutCountDown				;
    private M2MSvcConfig mConfig 						= null;
    /**
     * Reflection target for useListeners; every callback name passed in must be a public method of
     * this interface.
     */
    private static Class listenerClass 					= null;

    private boolean isFirstLoad							= true;

    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebViewClient;-><clinit>()V");
        // Both branches assign listenerClass, so dispatch works whether or not the SDK is enabled;
        // only the enabled branch measures and sets TAG.
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/webview/M2MWebViewClient;-><clinit>()V");
            TAG				= "inmarket." + M2MWebViewClient.class.getSimpleName();
            listenerClass	= M2MWebViewClientListener.class;
            instance.stopMeasure("Lcom/nortafen/m2m/internal/webview/M2MWebViewClient;-><clinit>()V");
        } else {
            listenerClass	= M2MWebViewClientListener.class;
        }
    }

    public M2MWebViewClient(M2MWebView webView) {
        this.webView = webView;
        // Config is fetched once here; shouldInterceptRequest later reads its log regex and
        // onPageFinished reads its ad URL.
        this.mConfig = M2MSvcConfig.instance(webView.getContext());
    }

    public M2MWebViewClient addListener(M2MWebViewClientListener listener) {
        // Returns this for chaining, but the add itself is deferred to the main thread.
        addOrRemoveListener(listener, true);

        return this;
    }

    public void removeListener(M2MWebViewClientListener listener) {
        addOrRemoveListener(listener, false);
    }

    /**
     * Clears synchronously on the calling thread, unlike add and remove, which are posted; an add
     * posted before this call that has not run yet will still land afterwards.
     */
    public void removeAllListeners() {
        synchronized(this.listeners) {
            while (0 < this.listeners.size()) {
                this.listeners.remove(0);
            }
        }
    }

    /**
     * The lock only guards posting, and the change happens later on the main thread. A callback
     * posted earlier therefore runs without a listener added here. Adding a listener twice is
     * ignored, and removing an absent one does nothing.
     */
    private void addOrRemoveListener(final M2MWebViewClientListener listener, final boolean add) {
        synchronized (this.listeners) {
            this.mainHandler.post(() -> {
                if (add) {
                    if (!listeners.contains(listener)) {
                        listeners.add(listener);
                    }
                } else {
                    listeners.remove(listener);
                }
            });
        }
    }

    /**
     * Parameter types come from the runtime classes of args, so getMethod finds a listener method
     * only if it is declared with exactly those classes. For example, an M2MWebView plus a String
     * needs an (M2MWebView, String) method, not (WebView, String). A null argument throws at
     * getClass. With no match, the stack trace is printed and no listener is called.
     */
    private synchronized void useListeners(String methodName, Object... args) {

        Class[] argTypes = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            argTypes[i] = args[i].getClass();
            Log.M.d(TAG, "useListeners() - Class for method " + methodName +": " +argTypes[i].getSimpleName());
        }

        try {
            final Method method = listenerClass.getMethod(methodName, argTypes);

            // Each listener's exception is logged without stopping the rest; iterating a copy lets
            // a callback call removeAllListeners on this thread without disturbing the loop.
            mainHandler.post(() -> {
                synchronized (listeners) {
                    List<M2MWebViewClientListener> currListeners = new ArrayList(listeners);
                    for (M2MWebViewClientListener current : currListeners) {
                        try {
                            method.invoke(current, args);
                        } catch (Exception e) {
                            Log.e(TAG, "useListeners() - Attempt to invoke " + current.getClass().getSimpleName() +
                                    "::" + methodName + " caused exception: " + e.getMessage(), e);
                        }
                    }
                }
            });

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers every request to each registered network interceptor while holding the interceptor
     * list's lock; an exception from one is logged and the loop continues. Returning the
     * superclass result leaves loading to the WebView.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Log.v(TAG, "shouldInterceptRequest() - url: " + request.getUrl().toString());
        synchronized (OkNetworkTask.getRequestInterceptors()) {
            for (OkNetworkTask.RequestInterceptor requestInterceptor : OkNetworkTask.getRequestInterceptors()) {
                try {
                    requestInterceptor.onWebViewRequest(request);
                } catch (Exception e) {
                    Log.NETWORK.e(TAG, "Exception", e);
                }
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v(TAG, "shouldOverrideUrlLoading() - url: " + url);

        synchronized (this) {
            // Before the first clean finish, returning false lets the WebView follow the initial
            // navigation and redirects itself.
            if (!this.finished) {
                // do nothing
                Log.M.d(TAG, "shouldOverrideUrlLoading() - not finished, so returning " + url);
                return false;
            }
        }

        // Once finished, web links are not loaded in place: listeners get willSendRequestWithUrl,
        // and returning true stops the WebView.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            useListeners("willSendRequestWithUrl", this.webView, url);
            return true;

        } else if (url.startsWith("m2m://")) {

            // Only the click path changes this; it becomes the dismiss_on_success extra on
            // whichever intent browserView ends up holding.
            boolean closeAd =  false;// only click actions set dismiss_on_success

            M2mURI uri = M2mURI.parse(url);

            Log.d(TAG, "shouldOverrideUrlLoading() - host " + uri.getType());
            Intent browserView = null;
            if (uri.getType() == M2mURI.Type.INTERSTITIAL) {
                // The first path segment selects the command; all comparisons ignore case except
                // "range".
                String path = (String) uri.getPath().get(0);
                if (path != null) {
                    Log.d(TAG, "shouldOverrideUrlLoading() - path " + uri.getPath().get(0));
                    if (path.equalsIgnoreCase("didFinishPreload")) {
                        M2MWebView.setState(M2MWebView.State.PRELOADCOMPLETE);
                        this.useListeners("preloadCompleted", this.webView);
                    } else if (path.equalsIgnoreCase("didFinishPrepareToShow")) {
                        M2MWebView.startTracking();
                        this.useListeners("show", this.webView);
                    } else if (path.equalsIgnoreCase("didFinishLoad")) {
                        this.useListeners("loadFinished", this.webView);
                    } else if (path.equalsIgnoreCase("didFinishShow")) {
                        // Records the impression, drops the payload and marks engagement ready
                        // unless the config says to wait for ready. The three decision-data clears
                        // share one try, so a JSONException skips the remaining ones.
                        M2MWebView.setState(M2MWebView.State.SHOWING);
                        M2MWebView.impressionEvent();
                        this.webView.payload = null;

                        State.singleton().setReadyForEngagement(!M2MSvcConfig.instance(this.webView.getContext()).isWaitForReady());
                        try {
                            State.singleton().getDecisionData().setInterstitialActionHandler(null);
                            State.singleton().getDecisionData().setLastLocalPushHandler(null);
                            State.singleton().getDecisionData().setCompleteActionPayLoad(null);
                        } catch (JSONException e) {
                            Log.w(TAG, "JSONException", e);
                        }
                    } else if (path.equalsIgnoreCase("didFinishUnload")) {
                        // State is reset to CLEAN before listeners are asked to remove the
                        // activity.
                        M2MWebView.setState(M2MWebView.State.CLEAN);
                        this.useListeners("removeM2MWebViewActivity", this.webView);
                    } else if (path.equalsIgnoreCase("didFinishHide")) {
                        // beginUnload always fires; an optional url query yields a separate view
                        // intent that is fired directly, without the dismiss_on_success extra.
                        this.useListeners("beginUnload", this.webView);
                        if (uri.hasQueryParms() && uri.getQueryValue("url") != null) {
                            Intent hideView = new Intent(Intent.ACTION_VIEW);
                            intentSetData(hideView, Uri.parse(uri.getQueryValue("url")));
                            this.useListeners("fireIntent", this.webView, hideView);
                        }
                    } else if (path.equalsIgnoreCase("openBrowser")) {
                        // dismissWebApp=true, in any case, starts unloading; the resulting intent
                        // carries dismiss_on_success false, since closeAd is untouched here.
                        String urlStr = uri.getQueryValue("url");
                        String dismissWebApp = uri.getQueryValue("dismissWebApp");
                        if ((dismissWebApp != null) && dismissWebApp.equalsIgnoreCase("true")) {
                            this.useListeners("beginUnload", this.webView);
                        }
                        if (urlStr != null) {
                            Uri tmp = Uri.parse(urlStr);
                            browserView = new Intent(Intent.ACTION_VIEW, tmp);
                        }
                    } else if (path.equalsIgnoreCase("click")) {
                        boolean dismissWebApp = false; // we don't want to remove the web app by default.
                        String targetUrl = uri.getQueryValue("target");
                        String url11 = uri.getQueryValue("url");
                        // A missing target or url switches on the empty string and falls to
                        // default, so no intent is built. Example: target=deeplink with a url
                        // gives a view intent with dismiss_on_success true, while target=browser
                        // gives false.
                        switch ((targetUrl == null || url11 == null) ? "" : targetUrl) {
                            case "browser_close": {
                                Uri tmp = Uri.parse(url11);
                                browserView = new Intent(Intent.ACTION_VIEW, tmp);
                                dismissWebApp = true;
                                break;
                            }
                            case "deeplink": {
                                Uri tmp = Uri.parse(url11);
                                browserView = new Intent(Intent.ACTION_VIEW, tmp);
                                dismissWebApp = true;  // we want to remove the web app for deeplinks
                                break;
                            }
                            case "browser": {
                                Uri tmp = Uri.parse(url11);
                                browserView = new Intent(Intent.ACTION_VIEW, tmp);
                                break;
                            }
                            default:
                                Log.d(TAG, "unhandled click_action " + targetUrl);
                                break;
                        }

                        closeAd = dismissWebApp;

                    } else if (path.equals("range")) {
                        this.useListeners("rangeBeacons", this.webView);
                    } else if (path.equalsIgnoreCase("dismissSuccess")) {
                        this.useListeners("dismissSuccess", this.webView);
                    } else {
                        Log.d(TAG, "shouldOverrideUrlLoading() - unhandled path: " + path);
                    }
                }
            } else if (uri.getType() == M2mURI.Type.BEACONS) {
                // The beacons type triggers ranging whatever its path.
                this.useListeners("rangeBeacons", this.webView);
            }

            // browserView is set only by openBrowser with a url, or by a click with a matched
            // target.
            if (browserView != null) {
                Log.v(TAG, "shouldOverrideUrlLoading() - Putting boolean extra");
                intentPutExtra(browserView, "dismiss_on_success", closeAd);
                this.useListeners("fireIntent", this.webView, browserView);
            }
            // Every m2m URL is consumed, including unhandled ones.
            return true;
        } else {
            // if the intent can resolve, the web view is told to unload
            if (!url.startsWith("about")) {
                // let the os decide
                Uri tmp = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, tmp);
                // Unloading starts before the intent goes to listeners; both are posted, so they
                // reach listeners in this order.
                if (M2mURI.willIntentResolve(view.getContext(), intent)) {
                    this.useListeners("beginUnload", this.webView);
                    this.useListeners("fireIntent", this.webView, intent);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Lets code in this package send loadFinished without a page-finish event; the finished flag
     * and the view state are untouched.
     */
    void useLoadFinishedListener() {
        this.useListeners("loadFinished", this.webView);
    }

    /**
     * The field keeps pointing at the cancelled timer, and onPageStarted replaces it.
     */
    private void cancelTimer(){
        if(this.timeOutCountDown != null){
            Log.v(TAG, "cancelTimer() - canceling timeOutCountDown");
            this.timeOutCountDown.cancel();
        }else{
            Log.v(TAG, "cancelTimer() - timeOutCountDown is null, so doing nothing");
        }
    }

    /**
     * Synchronized with onPageFinished and the finished check in shouldOverrideUrlLoading, so the
     * flags reset as one step; cancelling before starting keeps a single timeout per load.
     */
    @Override
    public synchronized void onPageStarted(WebView view, String url, Bitmap favicon) {
        // local state
        this.finished = false;
        this.hasError = false;

        // Logging
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        String dateString = df.format(new Date());
        String message = "started loading " + url + " at " + dateString;
        Log.M.d(TAG, "onPageStarted() - " + message);

        // inmarket state
        M2MWebView.setState(M2MWebView.State.INITIALIZING);
        cancelTimer();
        startTimer();

        super.onPageStarted(view, url, favicon);
    }

    private void startTimer(){
        // On expiry, the only effect is the UNDEFINED state; no listener is notified and loading
        // is not stopped.
        this.timeOutCountDown = new CountDownTimer(TIMEOUT_INTERVAL, TIMEOUT_INTERVAL/5) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i(TAG, "time spent " +millisUntilFinished);
            }
            @Override
            public void onFinish() {
                Log.v(TAG, "startTimer()$onFinish() - setting M2MWebView state to UNDEFINED");
                M2MWebView.setState(M2MWebView.State.UNDEFINED);
            }
        }.start();
    }

    /**
     * hasError is set before any filtering, so even ignored codes and the excluded host stop the
     * page from being marked finished; only the listener notification is filtered. A malformed
     * failing URL prints a stack trace and notifies no one.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        this.hasError = true;

        Log.e(TAG, "onReceivedError(for pre-M) - Received Error for url  " + failingUrl +
                " error : code " + errorCode + "error message: " + description);

        try {
            URL url = new URL(failingUrl);
            // Error codes -10 and -15 are not reported to listeners.
            if(errorCode != -10 && errorCode != -15) {

                if(url.getHost().equalsIgnoreCase("iabtechlab404.com")){
                    Log.w(TAG, "neglecting the iab logs from iabtechlab404.com");
                } else {
                    this.hasError = true;
                    this.useListeners("onError", new M2MError(errorCode, description), this.webView);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /**
     * This overload fires for subresource failures too; any failure outside the excluded host
     * flags the page and notifies listeners, including one whose URL has a null host.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Log.e(TAG, "onReceivedError(for M) - Received Error for url  " + request.getUrl().toString() +
                " error : code " + error.getErrorCode() + "error message: " + error.getDescription());

        String host = request.getUrl().getHost();

        if(host != null && host.equalsIgnoreCase("iabtechlab404.com")){
            Log.w(TAG, "neglecting the iab logs from iabtechlab404.com");
        } else {
            this.hasError = true;
            this.useListeners("onError", new M2MError(error.getErrorCode(), error.getDescription().toString()), this.webView);
        }
    }

    /**
     * A null intent yields an empty Intent object from DexBridge instead of throwing; otherwise
     * putExtra's result, the same intent, is returned.
     */
    public static Intent intentPutExtra(Intent intent, String name, boolean value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Z)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }

    /**
     * Same null handling as intentPutExtra, here around setData.
     */
    public static Intent intentSetData(Intent intent, Uri data) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setData(Landroid/net/Uri;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setData(data);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // Each loaded resource URL is reported under this package id for creative tracking.
        CreativeInfoManager.onResourceLoaded("com.nortafen.m2m", view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The network bridge is told of every finish, errors included; the measurement started
        // next is stopped at the end whichever branch runs.
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebViewClient;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        inMarketNetworkBridge.webViewOnPageFinished(view, url);
        StartTimeStats.getInstance().startMeasure("com.nortafen.m2m","Lcom/nortafen/m2m/internal/webview/M2MWebViewClient;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        synchronized (this) {
            // After an error, nothing here runs: finished stays false, the timer is not cancelled
            // and may set UNDEFINED after 20 s, and the superclass is not called.
            if (!this.hasError) {
                this.finished = true;
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
                String dateString = df.format(new Date());
                String message = "finished loading " + url + " at " + dateString;
                Log.M.d(TAG, "onPageFinished() - " + message);

                M2MWebView.setState(M2MWebView.State.SETUPCOMPLETE);
                this.cancelTimer();
                this.useListeners("loadFinished", this.webView);

                super.onPageFinished(view, url);
                Log.v( TAG,  "url: " + url + "ad url config " + mConfig.getAdUrl()  );
            }
        }
        StartTimeStats.getInstance().stopMeasure("Lcom/nortafen/m2m/internal/webview/M2MWebViewClient;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
    }

    /**
     * When the SDK is disabled, it returns an empty response object from DexBridge, skipping
     * logging and creative handling.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebViewClient;->shouldInterceptRequest(Landroid/webkit/WebView;Ljava/lang/String;)Landroid/webkit/WebResourceResponse;");
        if (!DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            return (WebResourceResponse) DexBridge.generateEmptyObject("Landroid/webkit/WebResourceResponse;");
        }
        StartTimeStats.getInstance().startMeasure("com.nortafen.m2m","Lcom/nortafen/m2m/internal/webview/M2MWebViewClient;->shouldInterceptRequest(Landroid/webkit/WebView;Ljava/lang/String;)Landroid/webkit/WebResourceResponse;");
        Log.v(TAG, "shouldInterceptRequest() Old - url: " + s);
        // matches needs the whole URL to fit the regex; for example, ".*pixel.*" accepts any URL
        // containing "pixel", while "pixel" alone accepts only that exact string.
        if (s.matches(this.mConfig.getLogRequestUrlRegex())) {
            this.useListeners("logRequestUrl", this.webView, s);
        }

        WebResourceResponse webResourceResponse = super.shouldInterceptRequest(webView, s);
        StartTimeStats.getInstance().stopMeasure("Lcom/nortafen/m2m/internal/webview/M2MWebViewClient;->shouldInterceptRequest(Landroid/webkit/WebView;Ljava/lang/String;)Landroid/webkit/WebResourceResponse;");
        // CreativeInfoManager receives the superclass response, and its return value is what the
        // WebView uses.
        return CreativeInfoManager.onWebViewResponse("com.nortafen.m2m",s,webResourceResponse);

    }

}
