/*
 * Coordinates the beacon and location service through static methods. Foreground, background and
 * explicit start calls all lead to an init decision, which either runs the init sequence or calls
 * updateServiceState to switch beacon scanning and the location service on or off. The init
 * sequence resolves a device id on a background thread, then queues a publisher init network task;
 * postInit or postInitFailure clear the isInitActive flag and bring the service state up to date.
 * Shared state lives in the State singleton (context, decision data, listener manager), in the
 * isInitActive flag and in one registration of activity lifecycle callbacks, which needs State's
 * context set first. Alongside this the class signs and checks intents with an HMAC, turns push
 * payloads into actions or decision requests, sends check-in and debug-log requests, and offers a
 * dialog for picking the API host.
 */
package com.nortafen.m2m.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.actions.ActionHandler;
import com.nortafen.m2m.internal.actions.ActionHandlerContext;
import com.nortafen.m2m.internal.actions.ActionHandlerFactoryException;
import com.nortafen.m2m.internal.actions.DisplayInterstitialActionHandler;
import com.nortafen.m2m.internal.actions.LocalPushActionHandler;
import com.nortafen.m2m.internal.beaconservice.BeaconService;
import com.nortafen.m2m.internal.data.DecisionData;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.data.M2mConstants;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.AdvertiserDecisionNetTask;
import com.nortafen.m2m.internal.network.CheckInNetTask;
import com.nortafen.m2m.internal.network.DeviceLogEntryNetTask;
import com.nortafen.m2m.internal.network.GetCheckInLocationNetTask;
import com.nortafen.m2m.internal.network.OkNetworkTask;
import com.nortafen.m2m.internal.network.OkNetworkTask.ErrorListener;
import com.nortafen.m2m.internal.network.OkNetworkTask.SuccessListener;
import com.nortafen.m2m.internal.network.PublisherInitNetTask;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.util.IoUtil;
import com.nortafen.m2m.internal.util.M2MUtil;
import com.nortafen.m2m.internal.util.UiUtil;
import com.nortafen.m2m.internal.webview.GenericM2MWebViewClientListener;
import com.nortafen.m2m.internal.webview.M2MWebView;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.inMarketThreadBridge;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state here is static and process-wide: isInitActive, the lifecycle callback registration and
 * the QA dialog reference are shared by every caller, so every entry point sees the same init
 * progress.
 */
@SuppressWarnings("all")
final public class M2MServiceUtil
{
    /**
     * TAG used for logging.
     */
    public static String TAG;

    /** Instance of ActivityLifecycleCallbacks. */
    private static ActivityLifecycleCallbacks activityLifecycleCallbacks = null;
    /** Check if the Init process is running. */
    public static boolean isInitActive = false;

    /**
     * Static fields are only set up when the SDK is enabled.
     */
    static
    {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/M2MServiceUtil;-><clinit>()V");

        // When the package is reported disabled, initStaticFields is skipped, so TAG and TAG_HPM
        // stay null and the flags keep their field defaults.
        if (DexBridge.isSDKEnabled("com.nortafen.m2m"))
        {
            StartTimeStats stats = StartTimeStats.getInstance();

            // The time spent in initStaticFields is measured between startMeasure and stopMeasure
            // under the package key.
            stats.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/M2MServiceUtil;-><clinit>()V");

            initStaticFields();

            stats.stopMeasure("Lcom/nortafen/m2m/internal/M2MServiceUtil;-><clinit>()V");
        }
    }

    /**
     * Resets the shared flags and the dialog reference to their starting values and builds both
     * log tags.
     */
    static void initStaticFields()
    {
        TAG = "inmarket." + M2MServiceUtil.class.getSimpleName();

        activityLifecycleCallbacks = null;

        isInitActive = false;

        // TAG must be set first because TAG_HPM is built from it, e.g. "inmarket.M2MServiceUtil"
        // gives "inmarket.M2MServiceUtil-HPM".
        TAG_HPM = TAG + "-HPM";

        qaApiHostDialog = null;
    }

    /**
     * Private constructor to enforce static access for all methods and to prevent accidental instantiation.
     */
    private M2MServiceUtil()
    {
    }

    /**
     * Recomputes the HMAC of the uuid extra with the notification secret and compares it with the
     * hmac extra, so only intents signed by addIntentSignature with the same secret pass. A
     * missing hmac extra reads as null, and equals(null) is false.
     */
    static public boolean validateIntentSignature(Context context, Intent intent)
    {
        M2MSvcConfig config = M2MSvcConfig.instance(context);

        String signUUID = intentGetStringExtra(intent, "m2m.sign.uuid");

        String signHmac = intentGetStringExtra(intent, "m2m.sign.hmac");

        // A missing uuid extra is not rejected at this point: hash_hmac hashes the text "null" in
        // its place.
        String checkHmac = hash_hmac("HmacSHA1", signUUID, config.getNotificationSecret());

        // Any exception inside hash_hmac yields "", and an empty HMAC never validates an intent.
        boolean isValid = !checkHmac.isEmpty() && checkHmac.equals(signHmac);

        return isValid;
    }

    /**
     * Signs an intent with a fresh random UUID and its HMAC-SHA1 hex digest so
     * validateIntentSignature can later check it against the same notification secret. If hashing
     * fails, the hmac extra is "" and that intent will not validate.
     */
    static public void addIntentSignature(Context context, Intent intent)
    {
        M2MSvcConfig config = M2MSvcConfig.instance(context);

        // Each call signs a different random uuid, so two signed copies of the same intent carry
        // different pairs; the verifier needs only the secret, no shared counter.
        String signUUID = UUID.randomUUID().toString();

        String signHmac = hash_hmac("HmacSHA1", signUUID, config.getNotificationSecret());

        // Both extras are written under the same two keys that validateIntentSignature reads back.
        intentPutExtra(intent, "m2m.sign.uuid", signUUID);

        intentPutExtra(intent, "m2m.sign.hmac", signHmac);
    }

    /**
     * Returns the lowercase hex of the MAC of message keyed by secret, two characters per digest
     * byte; HmacSHA1 yields 20 bytes, hence 40 characters. Any exception, such as an unknown
     * algorithm name or a null secret, is logged and turned into "".
     */
    static private String hash_hmac(String algorithm, String message, String secret)
    {
        try
        {
            Mac mac = Mac.getInstance(algorithm);

            // String.getBytes() with no argument uses the platform default charset, for both the
            // key here and the message below.
            SecretKeySpec sks = new SecretKeySpec(secret.getBytes(), algorithm);

            mac.init(sks);

            byte[] digest = mac.doFinal(message == null ? "null".getBytes() : message.getBytes());

            StringBuilder sb = new StringBuilder(digest.length * 2);

            for (byte b: digest)
            {
                // Masking with 0xFF maps a negative byte into 0..255, e.g. -1 becomes 255 and
                // prints as "ff" rather than "ffffffff".
                int hexValue = b & 0xFF;

                String hexString = Integer.toHexString(hexValue);

                // toHexString drops leading zeros, so a byte of 10 prints "a"; the padding makes
                // it "0a" and keeps every byte two characters wide.
                if (hexString.length() == 1)
                {
                    sb.append('0');
                }

                sb.append(hexString);
            }

            return sb.toString();
        }

        catch (Exception e)
        {
            android.util.Log.v(TAG, "Exception [" + e.getMessage() + "]", e);

            return "";
        }
    }

    /**
     * Handle the application coming to the foreground.
     */
    static public void onForeground(Context context)
    {
        // The context is stored first because addActivityLifecycleCallback reads it back from
        // State to reach the Application.
        State.singleton().setContext(context);

        addActivityLifecycleCallback();

        // Without location permission nothing else runs: no interstitial, no notification
        // dismissal and no init.
        if (!M2MBeaconMonitor.checkLocationPermission())
        {

            return;
        }

        // Runs before the init decision, so a pending interstitial or the deferred actions can
        // start even when no new init is due.
        maybeShowInterstitial(context);

        // Dismiss any notification that is still showing.
        UiUtil.dismissNotification(context, 323000002);

        Log.v(TAG, "entering onForeground()");

        context.getApplicationContext();

        // Not forced, so an init happens only when State reports the init interval as expired;
        // otherwise the service state is just updated.
        _initialise(context, false);
    }

    /**
     * See comment for updateServiceState();
     *
     * @param context
     */
    static public void onBackground(Context context)
    {
        // Goes straight to updateServiceState with no init decision, so entering the background
        // never starts an init by itself.
        updateServiceState(context.getApplicationContext());
    }

    /**
     * Maybe launch the display_interstitial action.
     *
     * @param context
     */
    static private void maybeShowInterstitial(Context context)
    {
        /**
         * Check if the M2MWebView is currently SHOWING or PRELOADING;
         * if so, don't bother trying to do this again.
         */
        M2MWebView.State state = M2MWebView.getState();

        Log.v(TAG, "maybeShowInterstitial() - M2MWebView.state == " + state + ".");

        // Returning here keeps a second interstitial attempt from starting while the web view is
        // already showing or loading one.
        if (state == M2MWebView.State.SHOWING || state == M2MWebView.State.PRELOADING)
        {
            Log.v(TAG, "maybeShowInterstitial() - M2MWebView.state == " + state + ", so not going to try anything redundant");

            return;
        }

        /**
         * If the decision data has an interstitial ActionHandler
         * object (i.e. the JSON from the API call provided as
         * "display_interstitial"), attempt to roll the credits.
         */
        JSONObject interstitial = State.singleton().getDecisionData().getInterstitialActionHandler();

        Log.v(TAG, "maybeShowInterstitial() - interstitial object from decision data: " + interstitial);

        // Falls back to the deferred actions when engagement is not ready, when the handler JSON
        // has no "type", or when its type is anything other than "display_interstitial", compared
        // ignoring case.
        if (!State.singleton().isReadyForEngagement() ||
            interstitial.opt("type") == null ||
            !interstitial.optString("type").equalsIgnoreCase("display_interstitial"))
        {
            Log.v(TAG, "maybeShowInterstitial() - " +
                "No interstitial page, instead executing the deferred actions");

            /**
             * This interstitial "version" of the engagement flow
             * is handled separately, so we need to explicitly call
             * that here.
             */
            ExecutorUtil.executeTask(() ->
            {
                // The wait for the deferred handlers happens on an executor thread, not on the
                // caller's thread.
                try
                {
                    ExecutorUtil.executeDeferredActionHandlersSynchronous(context);
                }
                catch (InterruptedException e)
                {
                    Log.e(TAG, "" +
                        "maybeShowInterstitial() - InterruptedException waiting " +
                        "for \"deferred\" ActionHandler objects to execute.", e);
                }
            });

            return;
        }

        try
        {
            // The cast relies on the factory building a DisplayInterstitialActionHandler for this
            // type; JSON that cannot be turned into a handler ends in the
            // ActionHandlerFactoryException branch, which only logs a warning.
            DisplayInterstitialActionHandler interstitialHandler =
                (DisplayInterstitialActionHandler)ActionHandler.Type.factoryObject(interstitial);

            Log.v(TAG, "maybeShowInterstitial() - Attempting to launch interstitial page");

            ActionHandlerContext actionCtx = new ActionHandlerContext();

            actionCtx.androidContext(context);

            // The handler gets its Android context through the ActionHandlerContext before it is
            // queued on the executor.
            ExecutorUtil.executeTask(interstitialHandler.setContext(actionCtx));
        }
        catch (ActionHandlerFactoryException e)
        {
            Log.w(TAG, "maybeShowInterstitial() - ActionHandlerFactoryException", e);
        }
    }

    /** Determine a stable & unique id for the Android device. */
    static private String determineUuid(Context context)
    {
        /** Try to get the Google advertising identifier. */
        String deviceId = getAdvertisingId(context);

        // The advertising id wins whenever one is obtained; it is lowercased and tagged
        // "ANDROID_ADID". Otherwise the Android id is stored under "ANDROID_ID". Either way the
        // chosen id is recorded in State and returned.
        if (deviceId != null)
        {
            deviceId = deviceId.toLowerCase();

            State.singleton().setDeviceUuid("ANDROID_ADID", deviceId);
        }
        else
        {
            /** The advertising Id is not available, so fall back to the android_id. */
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            State.singleton().setDeviceUuid("ANDROID_ID", deviceId);
        }

        return deviceId;
    }

    /**
     * Get the advertising id from the Google Play Services APIs.
     *
     * @param context
     *
     * @return
     */
    static private String getAdvertisingId(Context context)
    {
        /** If Google Play Services is not available, then return null. */
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS)
        {
            // Any result other than SUCCESS means no advertising id, and determineUuid falls back
            // to the Android id.
            return null;
        }

        String advertisingId = null;

        try
        {
            // Fetching the advertising id info blocks and must not run on the main thread. This
            // method is reached only through determineUuid, which runs in the init task's
            // doInBackground.
            AdvertisingIdClient.Info idInfo = advertisingIdClientGetAdvertisingIdInfo(context);

            if (idInfo != null)
            {
                // The limit-ad-tracking flag is stored before the id is read, so State gets it
                // even when the id comes back null.
                State.singleton().setLimitAdTracking(advertisingInfoIsLimitAdTrackingEnabled(idInfo));

                advertisingId = advertisingInfoGetId(idInfo);
            }
        }
        catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e)
        {
            //Fall through
        }

        // Null here covers unavailable Play Services, the three caught exceptions and a null info
        // object, as returned when the wrapper reports the ads package disabled.
        return advertisingId;
    }

    /**
     * Bring the beacon scanning and the location service in line with the
     * current configuration, provided the service has been initialized.
     */
    static public void updateServiceState(Context context)
    {
        Log.v(TAG, "updateServiceState() - " + "entered");

        State.singleton().setContext(context);

        // Each check below returns early, so a failure at any stage leaves beacon scanning and the
        // location service as they were.
        if (!M2MBeaconMonitor.checkLocationPermission())
        {
            Log.v(TAG, "updateServiceState() - " + "no location perm, so returning");

            return;
        }

        /**
         * If any of the credentials are blank, do not start.
         */
        M2MSvcConfig config = M2MSvcConfig.instance(context);

        // Both ids are only tested for null; a service that was never started has no ids in
        // config, so there is nothing to bring up.
        if (config.getInstanceId() == null || config.getApplicationUuid() == null)
        {
            Log.v(TAG, "updateServiceState() - " + "M2M never started, so returning");

            return;
        }

        /**
         * Hasn't been initialized?  Just return.
         */
        if (!M2MBeaconMonitor.isServiceInitialized())
        {
            // When the service is not yet initialized, only the "ScanSense Running" public log
            // line is written and nothing is started or stopped.
            Log.PUB_INFO.d("inmarket.M2M", "ScanSense Running");

            return;
        }

        // Order after the checks: register the lifecycle callbacks, re-post the last push and
        // trigger preloading, set beacon scanning, then start the location service last.
        addActivityLifecycleCallback();

        //Restore the push notification.
        restorePushNotification();

        /**
         * Start or stop beacon scanning according to the current flags.
         */
        updateBeaconScanningState(context);

        Log.v(TAG, "updateServiceState() - " + "START LOCATION FIX SERVICE FROM UPDATE");

        // The location service is started on every pass that gets this far, whatever the beacon
        // decision was.
        LocationManager.startService(context.getApplicationContext());
    }

    /**
     * Scans only when BLE is verified, the user has opted in to beacons, and config allows
     * monitoring in the app's current state. For example, in the foreground with
     * monitorInForeground true, opt-in true and BLE available, scanning starts; in the background
     * with monitorInBackground false, it stops despite BLE and opt-in.
     */
    static public void updateBeaconScanningState(Context context)
    {
        M2MUtil m2mUtil = new M2MUtil(context);

        M2MSvcConfig config = M2MSvcConfig.instance(context);

        State state = State.singleton();

        boolean hasInForegroundAndAllow = state.isForeground(context) && config.monitorInForeground();
        boolean hasInBackgroundAndAllow = state.isBackground(context) && config.monitorInBackground();

        boolean allowedBackground = hasInForegroundAndAllow || hasInBackgroundAndAllow;

        boolean alreadyOptedIn = config.getBeaconOptin();

        // Comparing with Boolean.TRUE makes a null result from verifyBluetooth count as
        // unavailable, the same as FALSE.
        boolean shouldScanForBeacons = m2mUtil.verifyBluetooth() == Boolean.TRUE && alreadyOptedIn && allowedBackground;

        // device must be BLE capable
        // AND monitoring must be allowed in the current foreground/background state
        // AND user must opt-in

        BeaconService.setContext(context.getApplicationContext());

        // Start and stop are called on every pass without consulting isIBeaconServiceStarted, so
        // the service may already be in the requested state.
        if (shouldScanForBeacons)
        {
            Log.v(TAG, "updateBeaconScanningState() - starting beacon scanning due to init flags (may already be on)");

            startIBeaconService(context.getApplicationContext());
        }
        else
        {
            Log.v(TAG, "updateBeaconScanningState() - stopping beacon scanning due to init flags (may already be off)");

            stopIBeaconService(context.getApplicationContext());
        }
    }

    /**
     * Registers the lifecycle callbacks at most once per process; the class lock stops two threads
     * from both seeing null and registering twice. State must already hold a context whose
     * application context is an Application. onForeground, updateServiceState and startM2MService
     * store one before calling.
     */
    public static void addActivityLifecycleCallback() {

        synchronized (M2MServiceUtil.class) {
            if (activityLifecycleCallbacks == null) {

                Application application = (Application) State.singleton().getContext().getApplicationContext();

                activityLifecycleCallbacks = new ActivityLifecycleCallbacks();

                if (activityLifecycleCallbacks != null) {
                    application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
                }
            }
        }
    }

    /**
     * Add the last local push notification back using the
     * LocalPushActionHandler from the decision data, and trigger
     * preloading of the M2MWebView.
     */
    static public void restorePushNotification()
    {
        try
        {
            DecisionData decid = State.singleton().getDecisionData();

            // A last push handler without a "type" counts as absent, and nothing is re-posted.
            boolean lastLocalPushHandlerNotNull = decid.getLastLocalPushHandler().opt("type") != null;

            Log.v(TAG, "restorePushNotification() - lastLocalPushHandler.type != null? " + lastLocalPushHandlerNotNull);

            if (lastLocalPushHandlerNotNull)
            {
                LocalPushActionHandler pushA = (LocalPushActionHandler)ActionHandler.Type.factoryObject(decid.getLastLocalPushHandler());

                pushA.setContext(new ActionHandlerContext(State.singleton().getContext()));

                pushA.setSilent(true);

                ExecutorUtil.executeTask(pushA);
            }

            /**
             * Restore the preloaded ad.
             */
            boolean engagementReady = M2MBeaconMonitor.isEngagementReady();

            Log.v(TAG, "restorePushNotification() - engagementReady? " + engagementReady);

            boolean webviewStateUndefined = M2MWebView.getState() == M2MWebView.State.UNDEFINED;

            Log.v(TAG, "restorePushNotification() - webviewStateUndefined? " + webviewStateUndefined);

            // Preloading is triggered when engagement is ready or when no web view state has been
            // set yet (UNDEFINED).
            if (engagementReady || webviewStateUndefined)
            {
                Log.v(TAG, "restorePushNotification() - obtaining an M2MWebView instance to trigger preloading");

                Context context = State.singleton().getContext();

                // The web view is created and used on the main thread through this handler, as
                // Android requires for WebView.
                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(() ->
                {
                    M2MWebView.instance(context).getWebViewClient_2().addListener(new GenericM2MWebViewClientListener()
                    {
                        @Override
                        public void loadFinished(M2MWebView view)
                        {
                            // The listener removes itself after the first finished load, so
                            // preload runs once per registration rather than on every later page
                            // load.
                            view.preload();

                            if (view.getWebViewClient_2() != null)
                            {
                                view.getWebViewClient_2().removeListener(this);
                            }
                        }
                    });
                });
            }
        }
        catch (ActionHandlerFactoryException e)
        {
            Log.w(TAG, "ActionHandlerFactoryException", e);
        }
    }

    /**
     * Handle a push message carrying either a full impression or an impression_id.
     *
     * @return true if the message was handled
     */
    static public boolean handlePushMessage(Intent intent)
    {
        // Returns true only when the message parses as JSON and holds "impression" or
        // "impression_id". "impression" is checked first, so a payload with both takes the
        // full-impression path.
        boolean intentHandled = false;

        String message = intentGetStringExtra(intent, "message");

        try
        {
            // A null or non-JSON message throws here and lands in the catch below, which reports
            // the intent as unhandled.
            JSONObject payload = new JSONObject(message);

            // Extract impression_id and initiate adjudication flow
            if (payload.has("impression"))
            {
                JSONObject attachedImpression = payload.getJSONObject("impression");

                String impressionString = attachedImpression.toString();

                Log.i(M2MServiceUtil.TAG_HPM, String.format("handlePushMessage() - entering with full impression: %s", impressionString));

                // A full impression carries its actions inline, so they are executed directly
                // without a network request.
                OkNetworkTask.handleActionsInJson(attachedImpression);

                intentHandled =  true;
            }
            else if (payload.has("impression_id"))
            {
                String impressionId = payload.getString("impression_id");

                Log.i(TAG_HPM, String.format("handlePushMessage() - entering with impression_id: %s", impressionId));

                AdvertiserDecisionNetTask task = new AdvertiserDecisionNetTask();

                // publisherLink and publisherPush become true when State holds a publisher link or
                // notification title; advertiserPush copies the ad-notify setting.
                task.publisherLink = State.singleton().getPublisherLink() != null;

                task.publisherPush = State.singleton().getPublisherNotifyTitle() != null;

                task.advertiserPush = State.singleton().isAdNotify();

                task.impressionId = impressionId;

                ExecutorUtil.executeNetworkTask(task, 0);

                intentHandled = true;
            }
        }
        catch (Throwable ex)
        {
            // Catching Throwable means not even an Error escapes push handling; the caller only
            // ever sees false.
            intentHandled = false;

            Log.v(M2MServiceUtil.TAG_HPM, "exception " + ex.getLocalizedMessage());
        }

        return intentHandled;
    }


    /**
     * Start the iBeacon monitoring service.
     *
     * @param context   Context of the wakeup.
     */
    private static void startIBeaconService(Context context)
    {
        BeaconServiceControl.start(context);
    }


    /**
     * Stop the iBeacon monitoring service.
     *
     * @param context   Context of the wakeup.
     */
    public static void stopIBeaconService(Context context)
    {
        BeaconServiceControl.stop(context);
    }


    /**
     * Query the beacon service state
     */
    private static boolean isIBeaconServiceStarted()
    {
        return BeaconServiceControl.isStarted();
    }

    /**
     * Run the initialization check asynchronously.
     */
    public static void initialise(final Context context, final boolean forceInit)
    {
        //Execute the initialization process asynchronously.
        ExecutorUtil.executeTask(() ->
        {
            // Exceptions from the init decision are caught and logged here, since the task runs on
            // an executor thread with no caller to receive them.
            try
            {
                _initialise(context, forceInit);
            }
            catch (Exception e)
            {
                Log.e(TAG, e.getMessage(), e);
            }
        });
    }

    /**
     * Force an initialization for ScanSense
     * @param context Android context
     * @param forceInit boolean - whether to init even if the init interval has not expired
     */
    public static void initialiseForScanSense(final Context context, boolean forceInit)
    {
        /**
         * Check if the last init was "too long ago".
         */
        boolean expiredInit = State.isInitIntervalExpired(context);

        // Unlike _initialise, this method does not register lifecycle callbacks and does not call
        // updateServiceState when no init is due.
        String msgToLog = "_initialise(context,forceInitFlag:" + forceInit + ") - ";

        /** See if we want to execute an init. */
        boolean result = !forceInit && !expiredInit ? false : true;

        boolean isNotInitActive = !isInitActive;

        Log.v(TAG, msgToLog + "!isInitActive? " + Boolean.toString(isNotInitActive) + ", expiredInit? " + expiredInit);

        // An init starts when it is forced or the interval has expired, and no init is active. For
        // example, forceInit false with an unexpired interval never inits; forceInit true inits
        // unless isInitActive is already true.
        if (result && !isInitActive)
        {
            Log.d(TAG, msgToLog + "WILL INIT");
            Log.d(M2MServiceUtil.class.getCanonicalName(), "DO init, forceInitFlag " + forceInit);
            // Records M2M_SCANSENSE as the reason in State before starting, where _initialise
            // records M2M_START.
            State.singleton().setReason(M2mConstants.initReason.M2M_SCANSENSE);
            doInit(context, null, null);
        }

        else
        {
            Log.v(TAG, msgToLog + "WILL NOT INIT");

            /**
             * Make sure the state uses the latest context.
             */
            State.singleton().setContext(context);

            /**
             * If any of the credentials are blank, do not start.
             */
            M2MSvcConfig config = M2MSvcConfig.instance(context);

            // Both outcomes end here; when no init is due, this branch only refreshes State's
            // context, and the credential check starts nothing.
            if (config.getInstanceId() == null || config.getApplicationUuid() == null)
            {
                Log.v(TAG, msgToLog + "M2M never started, so returning");
                return;
            }
        }
    }
    /**
     * Decide whether the init needs to be executed.
     * <p>
     * We're electing to centralize this check so that
     * it's easier to avoid having redundant logic
     * checks scattered throughout the code.
     */
    static private void _initialise(final Context context, boolean forceInitFlag)
    {
        // Runs directly on the caller's thread from onForeground, and on an executor thread when
        // reached through initialise.
        String msgToLog = "_initialise(context,forceInitFlag:" + forceInitFlag + ") - ";

        /**
         * Check if the last init was "too long ago".
         */
        boolean expiredInit = State.isInitIntervalExpired(context);

        /** See if we want to execute an init. */
        boolean result = !forceInitFlag && !expiredInit ? false : true;

        /**
         * Add the activity callbacks
         */
        addActivityLifecycleCallback();

        Log.v(TAG, msgToLog + "!isInitActive? " + Boolean.toString(!isInitActive) + ", expiredInit? " + expiredInit);

        // Same decision as in initialiseForScanSense: forced or expired interval, and no init in
        // progress. While isInitActive is true, even a forced call falls through to
        // updateServiceState.
        if (result && !isInitActive)
        {
            Log.d(TAG, msgToLog + "WILL INIT");

            Log.d(M2MServiceUtil.class.getCanonicalName(), "DO init, forceInitFlag " + forceInitFlag);

            State.singleton().setReason(M2mConstants.initReason.M2M_START);

            M2MServiceUtil.doInit(context, null, null);
        }

        else
        {
            Log.v(TAG, msgToLog + "WILL NOT INIT");

            // When no init runs, the services are still brought in line with the current config
            // and app state.
            updateServiceState(context.getApplicationContext());
        }
    }

	/**
	 * Builds the first init step, which resolves and records the device id; it has to run off the
	 * main thread because the advertising id lookup blocks.
	 */
	private static Runnable getUuidRunnable(final Context context)
	{
		Runnable r = () ->
		{
            Log.v(TAG, "doInit() - determining uuid");

            determineUuid(context);
        };

		return r;
	}

	/**
	 * Builds the second init step: a publisher init network task, filled from config and carrying
	 * the caller's listeners, queued on the network executor. Config is read when the step runs,
	 * not when it is built, so changes made before that moment are included.
	 */
	private static Runnable getInitRunnable(final Context context,
			final SuccessListener successListener, final ErrorListener errorListener)
	{
		Runnable r = () -> {
			Log.v(TAG, "doInit() - got uuid, so executing publisher init");

			M2MSvcConfig config = M2MSvcConfig.instance(context);

			PublisherInitNetTask task = new PublisherInitNetTask(context);

            task.setSuccessListener(successListener);

            task.setErrorListener(errorListener);

            task.applicationUuid = config.getApplicationUuid();

            task.publisherUserId = config.getPublisherUserId();

            task.enablePushMessage = config.isOptedInForPush();

            task.demoModeOn = config.isDemoModeOn();

            task.geofencingEnabled = config.isOptedInForGeofencing();

            task.stopped = config.isStopped();

            ExecutorUtil.executeNetworkTask(task);
        };

		return r;
	}

	/**
	 * Chains the two steps in an AsyncTask so the device id is stored in State before
	 * onPostExecute queues the publisher init; the listeners passed here are the only ones
	 * attached to that network task.
	 */
	private static AsyncTask<Void, Void, Void> newInitTask(final Context context,
			final SuccessListener successListener, final ErrorListener errorListener)
	{
		Runnable getUuid = getUuidRunnable(context);

		Runnable doInit = getInitRunnable(context, successListener, errorListener);

        // An AsyncTask instance can be executed only once, so doInit builds a new one for every
        // call.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
        {
        	@Override
        	protected Void doInBackground(Void... params)
        	{
        		// doInBackground returns nothing; its only effect is the device id recorded in
        		// State.
        		getUuid.run();

        		return null;
        	}

        	@Override
        	protected void onPostExecute(Void result)
        	{
        		// onPostExecute runs on the main thread, so the init network task is created there
        		// and handed to the network executor.
        		doInit.run();
        	}
        };

        return task;
	}

    /**
     * Same as the three-argument form with no success or error listener.
     */
    public static void doInit(Context context)
    {
            doInit(context, null, null);
    }

    /**
     * Determine the device uuid in the background, then execute the publisher init call.
     */
    static public void doInit(Context context, SuccessListener successListener, ErrorListener errorListener)
    {
        Log.v(TAG, "doInit() - entering");

        // Set before the task starts, so a _initialise that arrives while the id lookup or network
        // call is pending skips a second init. Only postInit and postInitFailure clear it.
        isInitActive = true;

        AsyncTask<Void, Void, Void> task = newInitTask(context, successListener, errorListener);

        inMarketThreadBridge.asyncTaskExecute(task, new Void[0]);
    }

    /**
     * Callback handling after the init call has completed.
     */
    static public void postInit(Context context)
    {
        Log.PUB_INFO.i("inmarket.M2M", "M2MSDK " + M2MBeaconMonitor.getVersion() + " initialised with ApplicationUuid " + M2MSvcConfig.instance(context).getApplicationUuid());

        Log.v(TAG, "postInit() - entering");

        // Clearing the flag first lets updateServiceState, and any later _initialise, act on the
        // finished init.
        isInitActive = false;

        updateServiceState(context.getApplicationContext());

        // The listener notified depends on the stopped flag in config after the init: a stopped
        // service reports onM2MServiceStopped, otherwise onStartM2MService.
        if (M2MSvcConfig.instance(context).isStopped())
        {
            State.singleton().getListenerManager().onM2MServiceStopped();
        }

        else
        {
            State.singleton().getListenerManager().onStartM2MService();
        }
    }


    /**
     * Callback handling to respond to an error in the doInit() call.
     */
    static public void postInitFailure(Context context)
    {
        Log.v(TAG, "postInitFailure() - entering");

        // Clears the flag so a later _initialise can start a new init, then applies whatever the
        // current config allows.
        isInitActive = false;

        updateServiceState(context.getApplicationContext());
    }

    /**
     * Start the M2M service, reporting an error to the listeners if Google Play Services
     * or BluetoothLE are unavailable.
     */
    public static void startM2MService(final Context context)
    {
        // The application context is stored, so State does not keep a reference to the Activity
        // that may have been passed in.
        State.singleton().setContext(context.getApplicationContext());

        addActivityLifecycleCallback();

        GoogleApiAvailability avail = GoogleApiAvailability.getInstance();

        int errCode = avail.isGooglePlayServicesAvailable(context);

        // Missing Play Services is reported to listeners as code -2, but the start goes on; the
        // BLE check and the foreground or background entry still run.
        if (errCode != ConnectionResult.SUCCESS)
        {

            Log.w(TAG, "inMarket Mobile-to-Mortar unable to start any geofencing services because Google Play Services is not available.  Reason: \"" + avail.getErrorString(errCode) + "\"");

            M2MError errorResponse = new M2MError(-2, "GOOGLE PLAY SERVICES UNAVAILABLE");
            Log.PUB_INFO.i("inmarket.M2M","Error:" + errorResponse.toJson().toString());
            State.singleton().getListenerManager().onError(errorResponse.toJson());
        }

        M2MUtil util = new M2MUtil(context);

        // Unavailable BLE is likewise only reported, as code -3; updateBeaconScanningState later
        // keeps scanning off in that case.
        if (util.verifyBluetooth() != Boolean.TRUE)
        {
            Log.e(TAG, "inMarket Mobile-to-Mortar unable to start any iBeacon monitoring services because BluetoothLE is unavailable");
            M2MError errorResponse = new M2MError(-3, "BLE is Unavailable");
            Log.PUB_INFO.i("inmarket.M2M","Error:" + errorResponse.toJson().toString());
            State.singleton().getListenerManager().onError(errorResponse.toJson());
        }

        // A foreground start goes through onForeground, which can init; a background start only
        // updates the service state.
        if (State.singleton().isForeground(context))
        {
            onForeground(context);
        }

        else
        {
            onBackground(context);
        }
    }

    /**
     * Utility method to give a message to the developer about the fact that the M2M Service is not yet initialized.
     * <p>
     * The method always returns "true".
     */
    public static boolean handleServiceNotInitialized(Context context, Class<?> clazz, String methodName)
    {
        // The message and the log entry name the calling class and method; for a class
        // M2MBeaconMonitor and method "start", data is "M2MBeaconMonitor::start".
        String msg = "In " + clazz.getSimpleName() + "::" + methodName + ": The M2M Service is not initialized.  Make sure to call M2MBeaconMonitor.initApplication in the Application.onCreate() method.";

        Log.e(TAG, msg);

        String data = clazz.getSimpleName() + "::" + methodName;

        String type = "uninitialized";

        // The entry is sent only if debug logging is enabled and "uninitialized" is among the
        // configured log types.
        M2MServiceUtil.sendDeviceLogEntry(context, type, data);

        /** Whatever calls this method will justifiably abort execution once this has happened. */
        return true;
    }

    public static void sendDeviceLogEntry(Context context, String type, String data)
    {
        sendDeviceLogEntry(context, type, data, 0);
    }

    /**
     * Sends nothing unless config enables the debug log and its type list contains type. The
     * request runs on a new thread started through the thread bridge, and failures, including
     * those inside that thread, are logged and never thrown to the caller.
     */
    public static void sendDeviceLogEntry(Context context, String type, String data, int flags)
    {
        Log.v(TAG, "sendDeviceLogEntry(context, type:\"" + type + "\", data:\"" + data + "\", flags:" + flags + ")");

        try {
            // The given context is replaced by its application context, which is also stored in
            // State as a side effect.
            context = context.getApplicationContext();

            State.singleton().setContext(context);

            M2MSvcConfig config = M2MSvcConfig.instance(context);

            if (config.isEnableDebugLog())
            {
                if (config.getDeviceLogTypes().contains(type))
                {
                    final Runnable r = new DeviceLogEntryNetTask();

                    ((DeviceLogEntryNetTask) r).data = data;

                    ((DeviceLogEntryNetTask) r).type = type;

                    ((DeviceLogEntryNetTask) r).flags = flags;


                    // A plain thread is used instead of the executor, so each log entry gets its
                    // own thread.
                    Thread taskThread = new Thread()
                    {
                        public void run()
                        {
                            try
                            {
                                r.run();
                            }
                            catch (Throwable ex)
                            {
                                Log.e(TAG, "sendDeviceLogEntry() - M2M Task Uncaught exception", ex);
                            }
                        }
                    };

                    inMarketThreadBridge.threadStart(taskThread);
                }
                else
                {
                    Log.v(TAG, "sendDeviceLogEntry() - Not sending sendDeviceLogEntry for " + type);
                }
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "sendDeviceLogEntry() - M2M Task Uncaught exception", ex);
        }
    }

    /**
     * Get all available opportunities near the user's location.
     */
    public static void getAvailableCheckinLocations()
    {
        // Reports -221 when a check-in location request is already in flight and -98 when State
        // has no context. Otherwise it waits for a location update bounded by the configured
        // refresh timeout, and only then sends the request.
        Context context = State.singleton().getContext();

        if (ExecutorUtil.isNetworkTaskActive(GetCheckInLocationNetTask.class)) //async task already running
        {
            M2MError errorResponse = new M2MError(-221, "Already have an active CheckinOpps Request");
            Log.PUB_INFO.e("inmarket.M2M","Error:" + errorResponse.toJson().toString());
            State.singleton().getListenerManager().onError(errorResponse.toJson());
            return;
        }
        if (context != null)
        {
            M2MSvcConfig config = M2MSvcConfig.instance(context.getApplicationContext());

            // The task is created before the location is known and is filled in later inside the
            // location callback.
            final GetCheckInLocationNetTask getCheckInLocationNetTask = new GetCheckInLocationNetTask();
            /**
             * Retrieve the location and perform the GetCheckInLocationNetTask inside of the callback.
             */
            LocationManager.singleton(context).getLocationUpdate(context.getApplicationContext(), config.getRefreshLocationTimeout(), location ->
              {
                  getCheckInLocationNetTask.location = location;

                  getCheckInLocationNetTask.setSuccessListener(new OkNetworkTask.SuccessListener()
                  {
                      @Override
                      public void onSuccess()
                      {
                          try
                          {
                              JSONObject externalResponse = new JSONObject();
                              // The response's "data" object is passed on without its "actions"
                              // entry. JSONObject.get returns the stored object, so the removal
                              // also changes the task's responseJson.
                              if (getCheckInLocationNetTask.responseJson.has("data"))
                              {
                                  if (getCheckInLocationNetTask.responseJson.get("data") instanceof JSONObject)
                                  {
                                      JSONObject tmp = (JSONObject) getCheckInLocationNetTask.responseJson.get("data");
                                      tmp.remove("actions");
                                      externalResponse.put("data", tmp);
                                  }
                                  else
                                  {
                                      JSONObject tmp = (JSONObject) getCheckInLocationNetTask.responseJson.get("data");
                                      tmp.remove("actions");
                                      externalResponse.put("data", tmp);
                                  }
                              }
                              else
                              {
                                  // A response without "data" is reported as error -100, and
                                  // onAvailableOpps is not called.
                                  M2MError errorResponse = new M2MError(-100, "M2M Server has responded with improper JSON");
                                  Log.PUB_INFO.e("inmarket.M2M","Error:" + errorResponse.toJson().toString());
                                  State.singleton().getListenerManager().onError(errorResponse.toJson());
                                  return;
                              }
                              State.singleton().getListenerManager().onAvailableOpps(externalResponse);
                          } catch (JSONException e)
                          {
                              M2MError errorResponse = new M2MError(-100, "M2M Server has responded with improper JSON");
                              errorResponse.toJson();
                              e.printStackTrace();
                              return;
                          }
                      }
                  });

                  getCheckInLocationNetTask.setErrorListener(new OkNetworkTask.ErrorListener()
                  {
                      @Override
                      public void onError(final M2MError errorObj)
                      {

                          Log.PUB_INFO.e("inmarket.M2M","Error:" + errorObj.toJson().toString());
                          State.singleton().getListenerManager().onError(errorObj.toJson());
                      }
                  });

                  // Queued from inside the location callback, so the request always carries the
                  // freshly obtained location.
                  ExecutorUtil.executeNetworkTask(getCheckInLocationNetTask);
              });

        } else {
            M2MError errorResponse = new M2MError(-98, "Make sure that the M2M SDK is initialized");
            Log.PUB_INFO.e("inmarket.M2M","Error:" + errorResponse.toJson().toString());
            State.singleton().getListenerManager().onError(errorResponse.toJson());

        }
    }

    /**
     * Checkin the user at the provided opportunity ID.
     *
     * @param placeId - The id of the place to check in at.
     */
    public static void manualCheckin(final String placeId)
    {
        final Context context = State.singleton().getContext();

        final M2MSvcConfig config = M2MSvcConfig.instance(context.getApplicationContext());

        // A second check-in while one is in flight is rejected with -222, and no location is
        // requested.
        if (ExecutorUtil.isNetworkTaskActive(CheckInNetTask.class)) //async task already running
        {
            M2MError errorResponse = new M2MError(-222, "Already have an active CheckIn Request");

            Log.PUB_INFO.e("inmarket.M2M","Error:" + errorResponse.toJson().toString());
            State.singleton().getListenerManager().onError(errorResponse.toJson());
            return;
        }
        {
            final CheckInNetTask task = new CheckInNetTask();

            LocationManager.singleton(context).getLocationUpdate(context.getApplicationContext(), config.getRefreshLocationTimeout(), location ->
              {
                  task.location = location;

                  task.placeId = placeId;

                  task.setSuccessListener(() ->
                  {
                      // A negative status result goes to the listeners as an error carrying the
                      // server's code and message; a zero or positive result triggers nothing
                      // here.
                      if (task.status.result < 0)
                      {
                          M2MError errorResponse = new M2MError(task.status.result,task.status.message);
                          Log.PUB_INFO.e("inmarket.M2M","Error:" + errorResponse.toJson().toString());
                          State.singleton().getListenerManager().onError(errorResponse.toJson());
                      }
                  });

                  task.setErrorListener(e ->
                  {
                      JSONObject jsonObject = e.toJson();

                      Log.PUB_INFO.e("inmarket.M2M","onError For Checkin:" + e.toJson().toString());
                      State.singleton().getListenerManager().onError(jsonObject);
                  });

                  ExecutorUtil.executeNetworkTask(task);
              });
        }
    }

    /**
     * Pass on beacon Event to the observers.
     * @param jsonObject JSONObject
     */
    public static void notifyAMIBeacon(final JSONObject jsonObject)
    {
        // Delivery is posted to the main looper, so onDetection always runs on the main thread,
        // whatever thread reported the beacon.
        Handler handler = new Handler(Looper.getMainLooper());
        final JSONObject payload = jsonObject;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("inmarket.M2M", "Notifying delegate of beacon!");
                //notify multiple delegates
                State.singleton().getListenerManager().onDetection(payload);
            }
        });
    }

    /**
     * Shows a host picker only for an Activity context, which an AlertDialog needs for its window;
     * any other context just starts an unforced init.
     */
    static public void setupForQa(final Context context)
    {
        final SharedPreferences prefs = getSharedPrefs(context);

        if (context instanceof Activity)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            ArrayList<String> m2mUrls = new ArrayList<>();

            // The saved host list replaces the empty list; when nothing is saved, the built-in
            // hosts are used instead.
            m2mUrls = IoUtil.loadUrlArray(context);

            if (m2mUrls.size() == 0)
            {
                String[] builtIns = {
                    "server-a.example",
                    "server-b.example",
                    "server-c.example",
                    "server-d.example",
                    "server-e.example",
                    "server-f.example",
                    "server-g.example",
                    "server-h.example",
                    "server-i.example",
                };

                m2mUrls =  new ArrayList<>(Arrays.asList(builtIns));
            }

            TextView appUuidTextview = new TextView(context);

            appUuidTextview.setText("m2m-url:https://" + prefs.getString("m2m-api-host", "server-c.example"));

            final EditText text = new EditText(context);

            final ListView modeListView = new ListView(context);

            LinearLayout ll = new LinearLayout(context);

            ll.setOrientation(LinearLayout.VERTICAL);

            if (appUuidTextview != null)
            {
                ll.addView(appUuidTextview);

                if (modeListView != null)
                {
                    ll.addView(modeListView);
                }
            }
            else
            {
                ll.addView(modeListView);
            }

            builder.setView(ll);

            // The same list object backs the adapter, the listeners and the saved copy, so adding
            // or removing through m changes what the list view shows after notifyDataSetChanged.
            final ArrayList<String> m = m2mUrls;

            final ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_list_item_1, android.R.id.text1, m2mUrls);

            modeListView.setAdapter(modeAdapter);

            modeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id)
                {
                    //Store the selected API host.
                    String s = m.get(position);

                    SharedPreferences.Editor editor = prefs.edit();

                    editor.putString("m2m-api-host", s);

                    // commit writes synchronously, so the new host is stored before the forced
                    // init below is queued.
                    editor.commit();

                    // qaApiHostDialog is static, so this listener can reach the dialog that
                    // builder.show() creates later.
                    qaApiHostDialog.dismiss();

                    UiUtil.toast(context, "m2mUrl:" + "https://" + s);

                    M2MServiceUtil.initialise(context, true);
                }
            });
            modeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                        long id)
                {
                    boolean rtn = false;

                    // Only rows after index 7 can be removed, so the first eight entries stay;
                    // with the nine built-in hosts, only the last one is removable. A removal is
                    // saved at once, and the long press is consumed only when a row was removed.
                    if (position > 7)
                    {
                        m.remove(position);

                        modeAdapter.notifyDataSetChanged();

                        IoUtil.saveUrlArray(context, m);

                        rtn = true;
                    }

                    return rtn;
                }
            });
            text.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* Do nothing */ }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { /* Do nothing */ }
                @Override
                public void afterTextChanged(Editable s)
                {
                    // Each text change appends the whole current text as a new entry, saves the
                    // list and starts an unforced init.
                    m.add(s.toString());
                    IoUtil.saveUrlArray(context, m);

                    initialise(context, false);
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            // show() builds and displays the dialog, and the reference is kept for the item click
            // listener to dismiss.
            qaApiHostDialog = builder.show();
        }
        else
        {
            // With no Activity there is no dialog, and the init runs unforced, so the init
            // interval still applies.
            M2MServiceUtil.initialise(context, false);

            Log.d(TAG, "Not an Activity Context ");
        }
    }

    public static void validateConfig(Context context)
    {
        M2MSvcConfig config = M2MSvcConfig.instance(context);

        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;

        // Notification channels are required from Android O (API 26) onward, so a missing channel
        // id when targeting that level is warned about, not enforced.
        if (Build.VERSION_CODES.O <= targetSdkVersion && config.getNotificationChannelId() == null)
        {
            Log.PUB_INFO.w(TAG, "M2MBeaconMonitor.setNotificationChannelId() must be called when targeting Android O and greater, in order to receive notifications on Android O devices");
        }
    }

    /**
     * Misc preferences, including the QA host, live in the private "m2m_misc" file reached through
     * the application context, so any context opens the same file.
     */
    public static SharedPreferences getSharedPrefs(Context context)
    {
        return context.getApplicationContext().getSharedPreferences("m2m_misc", Context.MODE_PRIVATE);
    }

    /**
     * Shared error path: logs the error JSON and forwards it to the listener manager's onError.
     */
    static void onNetworkError(M2MError errorObj)
    {
        Log.PUB_INFO.e("inmarket.M2M","Error:" + errorObj.toJson().toString());
        State.singleton().getListenerManager().onError(errorObj.toJson());
    }

    /**
     * Declared after the static block, so its null initializer runs after initStaticFields; either
     * way it stays null until setupForQa shows a dialog.
     */
    static private AlertDialog qaApiHostDialog = null;

    /**
     * Tag for push-message logs, built in initStaticFields as TAG plus "-HPM"; it stays null if
     * static setup was skipped.
     */
    static public String TAG_HPM;

    // Instrumented wrappers around third-party calls; each is skipped when the owning SDK is disabled.

    public static String advertisingInfoGetId(AdvertisingIdClient.Info info)
    {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/identifier/AdvertisingIdClient$Info;->getId()Ljava/lang/String;");

        // When the ads package is disabled, getId is never called, and the fallback string comes
        // from DexBridge.
        if (!DexBridge.isSDKEnabled("com.google.ads"))
        {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }

        // The real call is timed between startMeasure and stopMeasure under the ads package key,
        // in the same pattern as the other wrappers below.
        StartTimeStats stats = StartTimeStats.getInstance();

        stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/identifier/AdvertisingIdClient$Info;->getId()Ljava/lang/String;");

        String id = info.getId();

        stats.stopMeasure("Lcom/google/android/gms/ads/identifier/AdvertisingIdClient$Info;->getId()Ljava/lang/String;");

        return id;
    }

    public static boolean advertisingInfoIsLimitAdTrackingEnabled(AdvertisingIdClient.Info info)
    {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/identifier/AdvertisingIdClient$Info;->isLimitAdTrackingEnabled()Z");

        if (!DexBridge.isSDKEnabled("com.google.ads"))
        {
            // With the ads package disabled the flag reads false, so State records limit ad
            // tracking as off.
            return false;
        }

        StartTimeStats stats = StartTimeStats.getInstance();

        stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/identifier/AdvertisingIdClient$Info;->isLimitAdTrackingEnabled()Z");

        boolean limitAdTrackingEnabled = info.isLimitAdTrackingEnabled();

        stats.stopMeasure("Lcom/google/android/gms/ads/identifier/AdvertisingIdClient$Info;->isLimitAdTrackingEnabled()Z");

        return limitAdTrackingEnabled;
    }

    public static AdvertisingIdClient.Info advertisingIdClientGetAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException
    {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/identifier/AdvertisingIdClient;->getAdvertisingIdInfo(Landroid/content/Context;)Lcom/google/android/gms/ads/identifier/AdvertisingIdClient$Info;");

        if (!DexBridge.isSDKEnabled("com.google.ads"))
        {
            // A null here makes getAdvertisingId return null, and determineUuid then falls back to
            // the Android id.
            return null;
        }

        StartTimeStats stats = StartTimeStats.getInstance();

        stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/identifier/AdvertisingIdClient;->getAdvertisingIdInfo(Landroid/content/Context;)Lcom/google/android/gms/ads/identifier/AdvertisingIdClient$Info;");

        // Exceptions from the real call are not caught here: they skip stopMeasure and pass to
        // getAdvertisingId, which catches the three declared types.
        AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

        stats.stopMeasure("Lcom/google/android/gms/ads/identifier/AdvertisingIdClient;->getAdvertisingIdInfo(Landroid/content/Context;)Lcom/google/android/gms/ads/identifier/AdvertisingIdClient$Info;");

        return advertisingIdInfo;
    }

    public static String intentGetStringExtra(Intent intent, String name)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");

        // A null intent yields DexBridge's fallback instead of an exception; an intent that lacks
        // the extra returns null from getStringExtra.
        if (intent == null)
        {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }

        return intent.getStringExtra(name);
    }

    public static Intent intentPutExtra(Intent intent, String name, String value)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");

        if (intent == null)
        {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }

        // putExtra returns the same intent, so callers may chain on the result or ignore it.
        return intent.putExtra(name, value);
    }
}
