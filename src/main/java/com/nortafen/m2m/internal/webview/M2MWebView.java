package com.nortafen.m2m.internal.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ConnectivityMonitor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The one web view that loads, preloads and shows the engagement page. Its page reports its
 * progress through m2m:// URLs, which M2MWebViewClient turns into listener events.
 */
@SuppressLint("ViewConstructor")
public class M2MWebView extends WebView {

    public enum State { UNDEFINED, INITIALIZING, SETUPCOMPLETE, PRELOADING, PRELOADCOMPLETE, SHOWING, CLEAN }

    private static final String TAG = "inmarket.M2MWebView";
    static M2MWebView currentInstance;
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
        client = new M2MWebViewClient(this);
        setWebViewClient(client);
        setWebChromeClient(new M2MWebView$2(context));
        addJavascriptInterface(new M2MJsInterface(this), "M2M");
    }

    public static synchronized M2MWebView instance(Context context) {
        if (currentInstance == null) {
            currentInstance = new M2MWebView(context);
        }
        return currentInstance;
    }

    public static synchronized void destroyInstance() {
        if (currentInstance != null) {
            currentInstance.client.removeAllListeners();
            currentInstance.destroy();
            currentInstance = null;
        }
        state = State.UNDEFINED;
    }

    public static State getState() {
        return state;
    }

    public static void setState(State newState) {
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
        if (listener != null) {
            webViewActivity = listener;
            client.addListener(listener);
        }
        if (state == State.SETUPCOMPLETE || state == State.PRELOADING || state == State.PRELOADCOMPLETE) {
            client.useLoadFinishedListener();
            return;
        }
        if (state == State.INITIALIZING) {
            return;
        }
        if (!ConnectivityMonitor.isConnected(getContext())) {
            getContext().getApplicationContext().registerReceiver(new M2MWebView$1(this), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            return;
        }
        String adUrl = M2MSvcConfig.instance(getContext()).getAdUrl();
        Log.v(TAG, "prepare() - loading " + adUrl);
        setState(State.INITIALIZING);
        loadUrl(adUrl);
    }

    /** Hands the page the decision payload to preload. */
    public void preload() {
        payload = com.nortafen.m2m.internal.State.singleton().getDecisionData().getCompleteActionPayLoad();
        setState(State.PRELOADING);
        javascriptWrapper("preload(" + (payload == null ? "null" : payload) + ")");
    }

    public void prepareToShow() {
        javascriptWrapper("prepareToShow()");
    }

    /** Asks the page to unload; the page answers with didFinishUnload. */
    public void unload() {
        client.addListener(new M2MWebView$4(this, new AtomicBoolean(false)));
        new Handler(Looper.getMainLooper()).post(new M2MWebView$5(this));
    }

    /** Runs onComplete once a shown or loading engagement is unloaded, at once otherwise. */
    public void resetIfNeeded(Runnable onComplete) {
        if (state == State.SHOWING || state == State.PRELOADING || state == State.PRELOADCOMPLETE) {
            client.addListener(new M2MWebView$3(this, onComplete));
            unload();
        } else if (onComplete != null) {
            onComplete.run();
        }
    }

    public void javascriptWrapper(String script) {
        new Handler(Looper.getMainLooper()).post(() -> evaluateJavascript(script, null));
    }
}
