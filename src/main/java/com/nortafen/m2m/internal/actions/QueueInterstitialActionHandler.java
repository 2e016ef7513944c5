/*
 * Queues an interstitial. handle can first reset the sniff-and-tell survey state, then copies its
 * config into a DISPLAY_INTERSTITIAL config with a seconds timestamp and stores it in the decision
 * data. On the main thread it resets the shared M2MWebView, restores the saved action payload,
 * builds the display handler and prepares the web view with a listener. The listener's
 * loadFinished and preloadCompleted callbacks both lead to executeDisplayActionHandler. That
 * method runs the display handler at most once per instance, and only when State reports readiness
 * and foreground. The fields context, displayHandler and myWebView are shared between handle and
 * these callbacks, so handle must run before any callback can act.
 */
package com.nortafen.m2m.internal.actions;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.SniffAndTellConfig;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.webview.GenericM2MWebViewClientListener;
import com.nortafen.m2m.internal.webview.M2MWebView;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.inMarketNetworkBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an interstitial display queueing event.
 */
public class QueueInterstitialActionHandler extends ActionHandler {

    /**
     * Package-private, and built from getSimpleName, so its value is
     * "inmarket.QueueInterstitialActionHandler" rather than the canonical name used by the push
     * handlers.
     */
    static String TAG;

    // static fields are only set when the SDK is enabled, measured by SafeDK
    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/actions/QueueInterstitialActionHandler;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m",
                    "Lcom/nortafen/m2m/internal/actions/QueueInterstitialActionHandler;-><clinit>()V");
            initTag();
            instance.stopMeasure("Lcom/nortafen/m2m/internal/actions/QueueInterstitialActionHandler;-><clinit>()V");
        }
    }

    static void initTag() {
        TAG = "inmarket." + QueueInterstitialActionHandler.class.getSimpleName();
    }

    /**
     * Re-fetched from M2MWebView.instance at each step, because the reset can replace the shared
     * instance.
     */
    private M2MWebView myWebView = null;
    /**
     * Stays null if the factory fails, and executeDisplayActionHandler then reports "no display
     * handler".
     */
    private DisplayInterstitialActionHandler displayHandler;
    /**
     * Set by handle and read later by executeDisplayActionHandler from web view callbacks, so it
     * must be assigned before those run.
     */
    private ActionHandlerContext context;
    //Only want to execute this action handler once
    private boolean didExecuteActionHandler = false;

    public QueueInterstitialActionHandler(JSONObject config) {
        super(config);
    }

    /**
     * Returns true as soon as any network reports CONNECTED; it returns false when there is no
     * ConnectivityManager, when the array is null, or when nothing is connected.
     */
    public boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager != null) {
            NetworkInfo[] info = inMarketNetworkBridge.connectivityManagerGetAllNetworkInfo(connectivityManager);
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void handle(ActionHandlerContext context) {
        this.context = context;

        try {
            boolean sniffandtell = false;
            // An absent "sniffandtell" key counts as false and leaves the survey state untouched.
            if (config.optBoolean("sniffandtell", false)) sniffandtell = true;
            if (sniffandtell) {
                // reset the wild range number and the survey before queueing the interstitial
                State.singleton().clearWildRangeNum();
                SniffAndTellConfig sc = new SniffAndTellConfig(context.androidContext());
                sc.setSurvey_id(null);
                sc.setSurveyTimesatamp(0);
                // Defaults to 1 when "range_time_before_survey" is absent.
                sc.setRange_for_survey(this.config.optLong("range_time_before_survey", 1));
                sc.save();
            }
            // Copied through a string round trip, so the put calls below change only the copy and
            // never this handler's own config.
            JSONObject newConfig = new JSONObject(this.config.toString());
            newConfig.put("type", Type.DISPLAY_INTERSTITIAL.jsonName);
            // Seconds rather than milliseconds; for example, 12345678 ms integer-divides to 12345.
            newConfig.put("timestamp", System.currentTimeMillis() / 1000);

            try {
                // If storing fails, the JSONException is only logged and the display flow still
                // goes ahead with newConfig.
                State.singleton().getDecisionData().setInterstitialActionHandler(newConfig);
            } catch (JSONException e) {
                Log.w(TAG, "JSONException", e);
            }
            final Context androidContext = this.context.androidContext();

            // WebView work has to run on the main thread. The payload is captured before the post
            // and written back inside the reset callback, which makes it the value present when
            // the display handler is built.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            //Save this payload
            final String completePayload = State.singleton().getDecisionData().getCompleteActionPayLoad();
            // post the interstitial setup to the main thread
            mainHandler.post(() -> {
                myWebView = M2MWebView.instance(androidContext);

                // Everything from here runs only once resetIfNeeded invokes this callback, which
                // may be later than the post itself.
                myWebView.resetIfNeeded(() -> {
                    Log.v(TAG, "handle() - myWebView.resetIfNeeded runnable entered");
                    try {
                        State.singleton().getDecisionData().setCompleteActionPayLoad(completePayload);
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception - " + e.getMessage(), e);
                    }

                    myWebView = M2MWebView.instance(androidContext);

                    try {
                        // The cast holds because newConfig's type was set to DISPLAY_INTERSTITIAL
                        // above; a factory failure leaves displayHandler as it was.
                        displayHandler = (DisplayInterstitialActionHandler)ActionHandler.Type.factoryObject(newConfig);
                        // The display handler receives its own new ActionHandlerContext wrapping
                        // the same Android context.
                        displayHandler.setContext(new ActionHandlerContext(context.androidContext()));
                    } catch (ActionHandlerFactoryException e) {
                    }

                    //Display flow starts here
                    Log.v(TAG, "Queue interstital Webview State " + M2MWebView.getState().name());
                    Log.PUB_INFO.i("inmarket.M2M", "Webview State " + M2MWebView.getState().name());
                    // myWebView may have been reset in the asynchronous reset routine, so refer back to M2M for that
                    myWebView = M2MWebView.instance(androidContext);
                    // Every callback that acts detaches this listener first, so each outcome is
                    // reported only once.
                    myWebView.prepare(new GenericM2MWebViewClientListener() {
                        @Override
                        public void loadFinished(M2MWebView webview) {
                            super.loadFinished(webview);
                            Log.v(TAG, "handle() - myWebView.prepare runnable - Call loadFinished from Queue Interstitial");
                            Log.PUB_INFO.i("inmarket.M2M", "loadFinished:Queue " + M2MWebView.getState().name());
                            //Notify to the app engagement received
                            State.singleton().getListenerManager().engagementReceived();
                            // Shows the interstitial right away only if the client exists and the
                            // app is in the foreground; otherwise it preloads, and
                            // preloadCompleted later attempts the display.
                            if (webview.getWebViewClient_2() != null && State.singleton().isForeground(androidContext)) {
                                //We don't have to execute it twice.
                                webview.getWebViewClient_2().removeListener(this);
                                // execute the display handler once loading has finished
                                executeDisplayActionHandler();
                            } else {
                                // The preload path ends in preloadCompleted, which calls
                                // executeDisplayActionHandler again.
                                webview.preload();
                            }
                        }

                        @Override
                        public void removeM2MWebViewActivity(M2MWebView webview) {
                            super.removeM2MWebViewActivity(webview);
                            if (webview.getWebViewClient_2() != null) {
                                webview.getWebViewClient_2().removeListener(this);
                            }
                            Log.v(TAG, "handle() - myWebView.prepare runnable - removeM2MWebViewActivity called");
                            State.singleton().getListenerManager().engagementDismissed();
                        }

                        @Override
                        public void onError(M2MError error, M2MWebView wv) {
                            super.onError(error, wv);
                            //We don't need to repeat the error callback
                            if (wv.getWebViewClient_2() != null) {
                                wv.getWebViewClient_2().removeListener(this);
                            }
                            Log.v(TAG, "handle() - myWebView.prepare runnable - onError called");
                            Log.PUB_INFO.e("inmarket.M2M", "Error:" + error.toJson().toString());
                            // The error is passed to the app listeners as JSON after being logged.
                            State.singleton().getListenerManager().onError(error.toJson());
                        }

                        @Override
                        public void preloadCompleted(M2MWebView webview) {
                            super.preloadCompleted(webview);
                            //Don't repeat the callback
                            if (webview.getWebViewClient_2() != null) {
                                webview.getWebViewClient_2().removeListener(this);
                            }
                            Log.v(TAG, "handle() - myWebView.prepare runnable - preloadCompleted called");
                            // No foreground check is made here, because
                            // executeDisplayActionHandler makes its own checks.
                            executeDisplayActionHandler();
                        }
                    });

                });
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Synchronized so that two callbacks cannot both pass the didExecuteActionHandler check. The
     * first failing condition picks the message; for example, a handler that has already run and
     * is in the background logs "already executed".
     */
    final synchronized void executeDisplayActionHandler() {
        // This value is only logged; the foreground test below queries State again.
        boolean inForeground = State.singleton().isForeground(context.androidContext());
        Log.v(TAG, "executeDisplayActionHandler() - ExecutionHandler in foreground? " + String.valueOf(inForeground));

        String error = null;
        if (didExecuteActionHandler) {
            error = "already executed";
        } else if (!State.singleton().isReadyForEngagement()) {
            error = "not ready for engagement";
        } else if (!State.singleton().isForeground(context.androidContext())) {
            error = "not in the foreground";
        } else if (displayHandler == null) {
            error = "no display handler";
        }

        if (error == null) {
            ExecutorUtil.executeTask(displayHandler);
            // Set inside the synchronized method right after scheduling, so any later call sees it
            // and stops.
            didExecuteActionHandler = true;
        } else {
            Log.e(TAG, "executeDisplayActionHandler() - Display Interstitial not executed - " + error);
        }

    }

}
