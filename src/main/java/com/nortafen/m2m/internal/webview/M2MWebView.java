/*
 * Keeps one process-wide WebView with JavaScript, DOM storage, a client, a chrome client and an
 * M2M script interface. A static State shared by every caller tracks the page's progress. prepare
 * loads the configured ad URL once, or waits for connectivity; preload passes the decision payload
 * to the page's preload function. unload and resetIfNeeded ask the page to unload and react when
 * the client reports the activity removed. Script calls are posted to the main looper, and the
 * nested listeners add and remove themselves on the client.
 */
package com.nortafen.m2m.internal.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ConnectivityMonitor;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.LocationBridge;
import com.safedk.android.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The one web view that loads, preloads and shows the engagement page. Its page reports its
 * progress through m2m:// URLs, which M2MWebViewClient turns into listener events.
 */
@SuppressLint("ViewConstructor")
public class M2MWebView extends WebView {

    /**
     * Only INITIALIZING, PRELOADING and UNDEFINED are set in this class; other states arrive
     * through the public setState.
     */
    public enum State { UNDEFINED, INITIALIZING, SETUPCOMPLETE, PRELOADING, PRELOADCOMPLETE, SHOWING, CLEAN }

    private static final String TAG = "inmarket.M2MWebView";
    /**
     * Package-visible so UnloadListener can reach the current client; null after destroyInstance.
     */
    static M2MWebView currentInstance;
    /**
     * Static, so the state outlives any single view and is reset to UNDEFINED only by
     * destroyInstance.
     */
    static State state = State.UNDEFINED;
    private final M2MWebViewClient client;
    private M2MWebViewClientListener webViewActivity;
    /** The decision payload handed to the page's preload(); cleared once it is shown. */
    public String payload;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private M2MWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Built before being installed and kept final, so prepare and unload always add listeners
        // to the client this view uses.
        client = new M2MWebViewClient(this);
        setWebViewClient(client);
        setWebChromeClient(new ChromeClient(context));
        // The page reaches the Java side under the script name M2M.
        addJavascriptInterface(new M2MJsInterface(this), "M2M");
    }

    /**
     * Synchronized so two threads never build two views; the first caller's context creates it,
     * and later contexts are ignored.
     */
    public static synchronized M2MWebView instance(Context context) {
        if (currentInstance == null) {
            currentInstance = new M2MWebView(context);
        }
        return currentInstance;
    }

    public static synchronized void destroyInstance() {
        if (currentInstance != null) {
            // Listeners are cleared before destroy so none hears events from a destroyed view.
            currentInstance.client.removeAllListeners();
            currentInstance.destroy();
            currentInstance = null;
        }
        // State resets even when no view existed, so the next prepare starts a fresh load.
        state = State.UNDEFINED;
    }

    public static State getState() {
        return state;
    }

    public static void setState(State newState) {
        // Any transition is accepted and only logged, including a repeat of the same state.
        Log.v(TAG, "setState() - " + state + " -> " + newState);
        state = newState;
    }

    public static void startTracking() {
        Log.v(TAG, "startTracking() - engagement about to show");
    }

    public static void impressionEvent() {
        Log.v(TAG, "impressionEvent() - engagement shown");
    }

    public M2MWebViewClient getWebViewClient_2() {
        return client;
    }

    M2MWebViewClientListener getWebViewActivity() {
        return webViewActivity;
    }

    /**
     * Loads the engagement page unless it is loaded already, and tells the listener when it is.
     * Without a network the load waits for connectivity.
     */
    public void prepare(M2MWebViewClientListener listener) {
        // A null listener keeps the previous webViewActivity; a non-null one replaces it and is
        // also added to the client.
        if (listener != null) {
            webViewActivity = listener;
            client.addListener(listener);
        }
        // The page is already set up or preloading, so it is not reloaded; the client uses its
        // load-finished listener instead.
        if (state == State.SETUPCOMPLETE || state == State.PRELOADING || state == State.PRELOADCOMPLETE) {
            client.useLoadFinishedListener();
            return;
        }
        // A load already under way is not restarted, so a second prepare never issues a second
        // loadUrl.
        if (state == State.INITIALIZING) {
            return;
        }
        // With no network, a ConnectivityReceiver on the application context later calls prepare
        // again with this view's activity.
        if (!ConnectivityMonitor.isConnected(getContext())) {
            getContext().getApplicationContext().registerReceiver(new ConnectivityReceiver(this), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            return;
        }
        String adUrl = M2MSvcConfig.instance(getContext()).getAdUrl();
        Log.v(TAG, "prepare() - loading " + adUrl);
        // State is set before loadUrl, so a prepare arriving during the load returns at the
        // INITIALIZING check.
        setState(State.INITIALIZING);
        loadUrl(adUrl);
    }

    /** Hands the page the decision payload to preload. */
    public void preload() {
        payload = com.nortafen.m2m.internal.State.singleton().getDecisionData().getCompleteActionPayLoad();
        setState(State.PRELOADING);
        // A null payload becomes the script literal null; any other payload is inserted unquoted,
        // so it must already be a valid script expression, such as a JSON object.
        javascriptWrapper("preload(" + (payload == null ? "null" : payload) + ")");
    }

    public void prepareToShow() {
        javascriptWrapper("prepareToShow()");
    }

    /** Asks the page to unload; the page answers with didFinishUnload. */
    public void unload() {
        // The listener is added before the unload script is posted, so it is in place before the
        // page can answer.
        client.addListener(new UnloadListener(this, new AtomicBoolean(false)));
        // This post and the one inside javascriptWrapper mean the script runs two main-loop turns
        // after unload returns.
        new Handler(Looper.getMainLooper()).post(new Unload(this));
    }

    /** Runs onComplete once a shown or loading engagement is unloaded, at once otherwise. */
    public void resetIfNeeded(Runnable onComplete) {
        // Only these three states hold a loaded engagement; in SETUPCOMPLETE, for example,
        // onComplete runs at once on the calling thread.
        if (state == State.SHOWING || state == State.PRELOADING || state == State.PRELOADCOMPLETE) {
            // onComplete therefore runs only after the page reports removal or an error.
            client.addListener(new RemovalListener(this, onComplete));
            unload();
        } else if (onComplete != null) {
            onComplete.run();
        }
    }

    public void javascriptWrapper(String script) {
        // evaluateJavascript must run on the main thread, hence the post; the null callback
        // discards the script's result.
        new Handler(Looper.getMainLooper()).post(() -> evaluateJavascript(script, null));
    }

    /**
     * Connectivity receiver that prepares the shared web view again for its activity.
     */
    static class ConnectivityReceiver extends ConnectivityMonitor {
        final M2MWebView webView;

        /**
         * Starts the timing measure; the public constructor stops it once the fields are set.
         */
        private ConnectivityReceiver(M2MWebView webView, StartTimeStats stats) {
            Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebView$1;-><init>(Lcom/nortafen/m2m/internal/webview/M2MWebView;)V");
            DexBridge.startMeasureIfSDKEnabled("com.nortafen.m2m|Lcom/nortafen/m2m/internal/webview/M2MWebView$1;-><init>(Lcom/nortafen/m2m/internal/webview/M2MWebView;)V");
            this.webView = webView;
        }

        ConnectivityReceiver(M2MWebView webView) {
            this(webView, StartTimeStats.getInstance());
            Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebView$1;-><init>(Lcom/nortafen/m2m/internal/webview/M2MWebView;)V");
            StartTimeStats.getInstance().stopMeasure("Lcom/nortafen/m2m/internal/webview/M2MWebView$1;-><init>(Lcom/nortafen/m2m/internal/webview/M2MWebView;)V");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebView$1;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
            // When the SDK is enabled, the measured handleReceive runs instead of the base behaviour;
            // otherwise it falls through to super.
            if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
                LocationBridge.monitorLocationAccess("com.nortafen.m2m", intent, "onReceive");
                StartTimeStats.getInstance().startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/webview/M2MWebView$1;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
                handleReceive(context, intent);
                StartTimeStats.getInstance().stopMeasure("Lcom/nortafen/m2m/internal/webview/M2MWebView$1;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
                return;
            }
            super.onReceive(context, intent);
        }

        public void handleReceive(Context context, Intent intent) {
            // Uses the singleton for the context, not necessarily this.webView, and passes it
            // this.webView's activity.
            M2MWebView.instance(context).prepare(this.webView.getWebViewActivity());
        }
    }

    /**
     * Chrome client that logs console output and progress, and serves pop-up windows.
     */
    static final class ChromeClient extends WebChromeClient {
        final Context context;
        private String TAG = "inmarket.M2MWebView$WebChromeClient";

        ChromeClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Every console line goes to the SDK log with its source and line number.
            Log.d(TAG, "onConsoleMessage() - console: " + consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
            // Returning true marks the console message as handled.
            return true;
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            Log.d(TAG, "onProgressChanged() - url " + webView.getUrl() + ", current progress: " + progress + "%");
        }

        /**
         * Adds a child WebView and hands it back via the transport, so the pop-up loads inside the
         * current view.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Log.d(TAG, "onCreateWindow() - spawning new webview");
            // The child view uses the context stored when the outer view was built.
            WebView newWebView = new WebView(context);
            if (newWebView != null) {
                view.addView(newWebView);
            }
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }
    }

    /**
     * One-shot listener: on removal or error it unregisters itself and then runs onComplete, if one
     * was given.
     */
    static class RemovalListener extends GenericM2MWebViewClientListener {

        final M2MWebView webView;
        final Runnable onComplete;

        RemovalListener(M2MWebView webView, Runnable onComplete) {
            this.webView = webView;
            this.onComplete = onComplete;
        }

        @Override
        public void removeM2MWebViewActivity(M2MWebView webview) {
            // Unregistering before onComplete keeps a later removal or error from running it
            // again.
            if (webview.getWebViewClient_2() != null)
                webview.getWebViewClient_2().removeListener(this);
            if (onComplete != null)
                onComplete.run();
        }

        @Override
        public void onError(M2MError error, M2MWebView m2mWebView) {
            // Errors end the wait too, so onComplete runs even when the page fails to unload.
            if (m2mWebView.getWebViewClient_2() != null)
                m2mWebView.getWebViewClient_2().removeListener(this);
            if (onComplete != null)
                onComplete.run();
        }
    }

    /**
     * Unregisters once from the current instance's client; the shared flag stops repeat handling.
     */
    static class UnloadListener extends GenericM2MWebViewClientListener {

        final M2MWebView webView;
        /**
         * Each unload call passes a fresh flag, so the guard only stops repeat events reaching
         * this one listener.
         */
        final AtomicBoolean unloaded;

        UnloadListener(M2MWebView webView, AtomicBoolean unloaded) {
            this.webView = webView;
            this.unloaded = unloaded;
        }

        @Override
        public void removeM2MWebViewActivity(M2MWebView webview) {
            if (!unloaded.get()) {
                unloaded.set(true);
                // Removal goes through currentInstance, not the view passed in, and is skipped
                // once destroyInstance has cleared it.
                if ((M2MWebView.currentInstance != null) && (M2MWebView.currentInstance.getWebViewClient_2() != null))
                    M2MWebView.currentInstance.getWebViewClient_2().removeListener(this);
            }
        }
    }

    /**
     * Calls the page's unload() function through the JavaScript wrapper.
     */
    static class Unload implements Runnable {

        final M2MWebView webView;

        Unload(M2MWebView webView) {
            this.webView = webView;
        }

        @Override
        public void run() {
            // Runs on the main thread from unload's post, then posts once more through
            // javascriptWrapper.
            webView.javascriptWrapper("unload()");
        }
    }
}
