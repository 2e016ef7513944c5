/*
 * Public static entry point of the M2M SDK: it stores the application UUID and context, starts and
 * stops the service, requests location permission, and passes engagement, push and listener calls
 * on to the internal State singleton, M2MSvcConfig and M2MServiceUtil. initApplication must run
 * first, because getContext and startM2MService read back the context and UUID that it saves.
 * Settings are persisted with config.commit, and a change that needs it triggers
 * M2MServiceUtil.doInit with a reason set on State just before. The flags started and initialized
 * are process-wide and are not persisted, while the stopped flag lives in M2MSvcConfig.
 */
package com.nortafen.m2m;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.iab.omid.library.inmarket.Omid;
import com.nortafen.m2m.R;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.actions.ActionHandler;
import com.nortafen.m2m.internal.actions.ActionHandlerContext;
import com.nortafen.m2m.internal.actions.ActionHandlerFactoryException;
import com.nortafen.m2m.internal.actions.DisplayInterstitialActionHandler;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.data.M2mConstants;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.ClientReadyNetTask;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.util.UiUtil;
import com.nortafen.m2m.internal.webview.M2MWebViewActivity;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class M2MBeaconMonitor {

    private static String TAG;
    /**
     * Set true only at the end of a successful startM2MService and cleared by stopService. While
     * true, further start calls only notify listeners.
     */
    private static boolean started;
    /**
     * Set by initApplication after the UUID is committed, and reported by isServiceInitialized.
     * Nothing in this class clears it.
     */
    private static boolean initialized;
    /**
     * Request code passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionResult, so results for other requests are ignored there.
     */
    private static final int LOCATION_PERMISSION_CODE = 107;

    private static String DEPR_PUBINIT;
    private static String EMPTY_CONTEXT;
    private static String INVALID_APP_UUID;
    /**
     * Remembers the startService argument of requestLocationPermission, so the permission result
     * that arrives later knows whether to start the service.
     */
    private static boolean startServiceOnGrant;

    // Static fields are only set up when SafeDK reports the SDK as enabled.
    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/M2MBeaconMonitor;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/M2MBeaconMonitor;-><clinit>()V");
            initStaticFields();
            instance.stopMeasure("Lcom/nortafen/m2m/M2MBeaconMonitor;-><clinit>()V");
        }
    }

    private M2MBeaconMonitor() {
    }

    /**
     * Assigns the defaults for the static fields, but is called only from the static block when
     * SafeDK reports the SDK enabled. Otherwise the fields keep Java defaults, so the strings are
     * null and startServiceOnGrant is false.
     */
    static void initStaticFields() {
        TAG = "inmarket." + M2MBeaconMonitor.class.getSimpleName();
        started = false;
        initialized = false;
        DEPR_PUBINIT = "The method M2MBeaconMonitor.init() has been deprecated.  Please obtain an application uuid for this application in your inMarket dashboard and use M2MBeaconMonitor.initApplication() instead.";
        EMPTY_CONTEXT = "The Context cannot be NULL.";
        INVALID_APP_UUID = ": Application UUID is invalid.";
        startServiceOnGrant = true;
    }

    /**
     * No longer supported; always throws. Use {@code initApplication(Context context, String appUuid, M2MListenerInterface listener)} instead.
     */
    public static void init(Context context, String appId, M2MListenerInterface listener) {
        throw new RuntimeException(DEPR_PUBINIT);
    }

    /**
     * No longer supported; always throws. Use {@code initApplication(Context context, String appUuid)} instead.
     */
    public static void init(Context context, String appId) {
        throw new RuntimeException(DEPR_PUBINIT);
    }

    /**
     * The listener is registered before initialization, so it is already in place for anything
     * that initialization reports.
     */
    public static void initApplication(Context context, String appUuid, M2MListenerInterface listener) {
        State.singleton().getListenerManager().register(listener);
        initApplication(context, appUuid);
    }

    /**
     * Order matters here: both arguments are validated before anything is stored, the context is
     * put on State before the config is written, and the UUID is committed before startM2MService
     * reads it back.
     */
    public static void initApplication(final Context context, String appUuid) {
        if (context == null) {
            throw new RuntimeException(EMPTY_CONTEXT);
        }
        if (!isApplicationUuidValid(appUuid)) {
            throw new RuntimeException(appUuid + INVALID_APP_UUID);
        }

        M2MWebViewActivity.slideUpId = R.anim.slide_up;
        M2MWebViewActivity.slideDownId = R.anim.slide_down;
        UiUtil.soundResId = R.raw.two;
        Log.PUB_INFO.i("inmarket.M2M", "Setting ApplicationUuid " + appUuid);
        // Later calls that go through getContext depend on this value, and they throw until it is
        // set.
        State.singleton().setContext(context);
        M2MSvcConfig config = M2MSvcConfig.instance(context);
        config.setApplicationUuid(appUuid);
        config.commit(context);
        M2MServiceUtil.addActivityLifecycleCallback();
        initialized = true;

        // The API host setting reaches every request through State.
        State.singleton().setApiHost(M2MServiceUtil.getSharedPrefs(context).getString("m2m-api-host", null));
        M2MServiceUtil.initialise(context, false);

        try {
            // When SafeDK reports the OMID library as disabled, the wrapper returns false without
            // activating, so this case is only logged. An IllegalArgumentException is caught so
            // initialization still completes.
            boolean activated = safedkOmidActivateWithOmidApiVersion(safedkOmidGetVersion(), context.getApplicationContext());
            if (!activated) {
                Log.PUB_INFO.i("inmarket.M2M", "Problems starting The OMSDK ");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole string must match the 8-4-4-4-12 hex layout, so
     * "0123abcd-0000-0000-0000-00000000abcd" passes, while the same value with a leading space, or
     * an all-blank string, fails.
     */
    private static boolean isApplicationUuidValid(String appUuid) {
        return appUuid != null && appUuid.trim().length() > 0 && Pattern.matches("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}", appUuid);
    }

    /**
     * Start the M2M SDK.  Will call onStartM2MService on the M2MListenerInterface when the service is started.
     *
     * @param listener M2MListenerInterface
     */

    public static boolean startM2MService(M2MListenerInterface listener) {

        State.singleton().getListenerManager().register(listener);
        Log.d("M2MBEACONMONITOR", "START M2M SERVICE");

        // A repeat start skips the permission and config checks and just notifies listeners with
        // onStartM2MService, returning true.
        if (started) {
            State.singleton().getListenerManager().onStartM2MService();
            return true;
        }

        // A missing permission returns false without throwing. The caller is expected to use
        // requestLocationPermission, which can start the service once permission is granted.
        if (!checkLocationPermission()) {
            return false;
        } else {

            Log.d("M2MBEACONMONITOR", "PASSED PERMISSION");
        }

        M2MServiceUtil.validateConfig(getContext());

        Context context = getContext();
        if (context == null) {
            throw new RuntimeException(EMPTY_CONTEXT);
        }
        // The UUID is read from the persisted config rather than from an argument, so
        // initApplication must have stored a valid one.
        String appUuid = M2MSvcConfig.instance(context).getApplicationUuid();
        if (appUuid == null || !isApplicationUuidValid(appUuid)) {
            throw new RuntimeException(appUuid + INVALID_APP_UUID);
        }

        M2MSvcConfig config = M2MSvcConfig.instance(context);
        Log.PUB_INFO.i("inmarket.M2M", "Start Service with Application Uuid " + appUuid);
        boolean doInit = false;
        // Re-initialization is requested only when the service was left stopped. For example,
        // after stopService sets stopped to true, the next start clears it and runs doInit with
        // reason M2M_START.
        if (config.isStopped()) {
            Log.PUB_INFO.i("inmarket.M2M", "Reset Stopped Flag. Publisher Init soon.");
            doInit = true;
        }
        config.setStopped(false);
        config.setDidEverStart(true);
        // Committed before the service starts, so it sees stopped as false and didEverStart as
        // true.
        config.commit(getContext());
        M2MServiceUtil.startM2MService(context);
        if (doInit) {
            State.singleton().setReason(M2mConstants.initReason.M2M_START);
            M2MServiceUtil.doInit(context);
        }
        // Reached only when no step above returned or threw, so a failed start leaves started
        // false and the next call retries the full path.
        started = true;
        return true;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so passing the id already stored, or null when
     * none is stored, neither commits nor requests re-initialization.
     */
    public static void setPublisherUserId(String publisherUserId) {
        M2MSvcConfig config = M2MSvcConfig.instance(getContext());
        if (!TextUtils.equals(config.getPublisherUserId(), publisherUserId)) {
            config.setPublisherUserId(publisherUserId);
            config.commit(getContext());
            State.singleton().setReason(M2mConstants.initReason.M2M_PUBLISHER_USER_ID);
            M2MServiceUtil.doInit(getContext());
        }
    }

    /**
     * Persisted at once with commit, and it triggers no re-initialization.
     */
    public static void setNotificationDrawableId(int drawableId) {
        M2MSvcConfig config = M2MSvcConfig.instance(getContext());
        config.setNotificationDrawableId(drawableId);
        config.commit(getContext());
    }

    @RequiresApi(api = 26)
    public static void setNotificationChannelId(String channelId) {
        M2MSvcConfig config = M2MSvcConfig.instance(getContext());
        config.setNotificationChannelId(channelId);
        config.commit(getContext());
    }

    public static void getAvailableOpps() {
        M2MServiceUtil.getAvailableCheckinLocations();
    }

    public static void checkInToOpp(String impressionID) {
        M2MServiceUtil.manualCheckin(impressionID);
    }

    public static void setPushToken(final Context context, final String token) {
        State.singleton().setPushToken(context, token);
    }

    /**
     * The readiness flag on State is always set to the opposite of waitForReady. The config is
     * written and re-initialized only on a change, so with false stored, passing true sets
     * readiness to false, stores true and runs doInit.
     */
    public static void setWaitForReady(boolean waitForReady) {
        M2MSvcConfig config = M2MSvcConfig.instance(getContext());
        State.singleton().setReadyForEngagement(!waitForReady);
        if (waitForReady != config.isWaitForReady()) {
            config.setWaitForReady(waitForReady);
            config.commit(getContext());
            State.singleton().setReason(M2mConstants.initReason.M2M_WAIT_FOR_READY);
            M2MServiceUtil.doInit(getContext());
        }
    }

    /**
     * Checks the application state to determine if the engagement can be displayed.
     *
     * @return true if the engagement is ready to display.
     */
    public static boolean isEngagementReady() {
        JSONObject config = State.singleton().getDecisionData().getInterstitialActionHandler();
        return config.length() > 0;
    }

    /**
     * When ready, it marks State ready, builds the interstitial handler from the stored JSON
     * through the ActionHandler factory, and runs it with the current context. It then sends a
     * ClientReadyNetTask with the last user location and the handler's impression_id.
     */
    public static void readyForEngagement() {
        if (isEngagementReady()) {
            State.singleton().setReadyForEngagement(true);
            JSONObject jsonObj = State.singleton().getDecisionData().getInterstitialActionHandler();
            if (jsonObj.length() > 0) {
                try {
                    DisplayInterstitialActionHandler action = (DisplayInterstitialActionHandler) ActionHandler.Type.factoryObject(jsonObj);
                    Log.v(TAG, "Attempting to launch interstitial page");
                    ActionHandlerContext actionContext = new ActionHandlerContext();
                    actionContext.androidContext(getContext());
                    action.setContext(actionContext).run();
                    // Sent only after the interstitial has been run. If reading impression_id
                    // fails, the error is logged and the task is not sent, but the interstitial
                    // has already launched.
                    ClientReadyNetTask readyTask = new ClientReadyNetTask();
                    readyTask.location = LocationManager.singleton(getContext()).lastUserLocation();
                    try {
                        readyTask.impressionId = action.getConfig().getString("impression_id");
                        ExecutorUtil.executeNetworkTask(readyTask);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception", e);
                    }
                } catch (ActionHandlerFactoryException e) {
                    // A factory failure skips both the interstitial and the ready task, and is
                    // only logged as a warning.
                    Log.w(TAG, "ActionHandlerFactoryException", e);
                }
            }
        }
    }

    public static boolean handlePushMessage(Intent intent) {
        return M2MServiceUtil.handlePushMessage(intent);
    }

    public static M2MConfig getConfig() {
        return M2MSvcConfig.instance(getContext());
    }

    /**
     * Every public method that uses it throws a RuntimeException until initApplication has put a
     * context on State.
     */
    private static Context getContext() {
        Context context = State.singleton().getContext();
        if (context == null) {
            throw new RuntimeException("M2MBeaconMonitor.setContext() must be called first.");
        }
        return context;
    }

    /**
     * request the location permission for background location updates. this needs to run
     * prior to calling {@code startService} if the app needs to prompt the user's permission .
     *
     * @param activity An Activity to return results to (required).
     */
    public static void requestLocationPermission(Activity activity) {
        M2MBeaconMonitor.requestLocationPermission(activity, true);
    }

    /**
     * request the location permission for background location updates. this needs to run
     * prior to calling {@code startService} if the app needs to prompt the user's permission .
     *
     * @param activity An Activity to return results to (required).
     */
    public static void requestLocationPermission(Activity activity, boolean startService) {
        M2MBeaconMonitor.startServiceOnGrant = startService;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (startService) {
                M2MBeaconMonitor.startService();
            }
        } else {
            if (ContextCompat.checkSelfPermission(M2MBeaconMonitor.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        LOCATION_PERMISSION_CODE);

            } else if (startService) {
                M2MBeaconMonitor.startService();
            }
        }
    }

    /**
     * this method will check the result of the permission check requested in requestLocationPermission and take the appropriate action, either startService if permission was granted or return an error.
     *
     * @param requestCode  the requestCode used by requestLocationPermission.
     * @param permissions  the list of permissions to verify.
     * @param grantResults the list of results for those permissions.
     */
    public static boolean onRequestPermissionResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (M2MBeaconMonitor.startServiceOnGrant) {
                        M2MBeaconMonitor.startM2MService(null);
                    }

                    return true;

                } else {
                    M2MError m2MError = new M2MError(M2MClientErrorCodes.M2M_NO_LOCATION_PERMISSION_ERROR_CODE, M2MClientErrorCodes.NO_LOCATION_PERMISSION_ERROR_MESSAGE);
                    Log.PUB_INFO.e("inmarket.M2M", "Error:" + m2MError.toJson().toString());
                    State.singleton().getListenerManager().onError(m2MError.toJson());
                    return false;
                }
            }
        }
        return false;
    }


    /**
     * The number is built as 339 / 100.0 = 3.39, which the float cast prints as "3.39". The fixed
     * timestamp is formatted in UTC with the pattern shown, so the result reads "v3.39.411(" plus
     * that time, with a "+0000" offset, and ")".
     */
    public static String getVersion() {
        Date date = new Date(1562108980997L);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateStr = dateFormat.format(date);
        return "v" + (float) (Integer.valueOf("339").intValue() / 100.0) + ".411(" + dateStr + ")";
    }

    /**
     * True only when the intent carries an "m2m_entry" boolean extra set to true. A null intent
     * gives false.
     */
    public static boolean isM2MIntent(Intent intent) {
        return safedkIntentGetBooleanExtra(intent, "m2m_entry", false);
    }

    /**
     * Start the M2M SDK.  Will call onStartM2MService on the M2MListenerInterface when the service is started. synchronous alias of {@code startM2MService(M2MListenerInterface listener)}
     */
    public static boolean startService() {
        return M2MBeaconMonitor.startM2MService(null);
    }

    public static boolean isServiceStarted() {
        return started;
    }

    public static boolean isServiceInitialized() {
        return initialized;
    }

    /**
     * Uses the stored context, so it throws before initApplication.
     */
    public static boolean checkLocationPermission() {
        return checkLocationPermission(getContext());
    }

    /**
     * On API 23 and above only fine location is checked, so granted coarse location alone returns
     * false. Below API 23 it always returns true.
     */
    public static boolean checkLocationPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        } else {
            Log.v(TAG, "Not marshmallow SDK");
        }
        // Below Marshmallow the permission is obtained by the Manifest
        return true;
    }

    /**
     * Stops the M2M Service from running.
     */
    public static void stopService(Context context) {
        M2MSvcConfig config = M2MSvcConfig.instance(context);
        if (!config.isStopped()) {
            //M2M Engine was not in an stopped state, so we should put it there.
            config.setStopped(true);
            config.commit(context);
            State.singleton().setReason(M2mConstants.initReason.M2M_STOP);
            M2MServiceUtil.doInit(context);
        }
        started = false;
    }

    /**
     * Set the tag keywords
     */
    public static void setTagKeywords(HashMap<String, String> m2mKeywords) {
        State.singleton().setM2mKeywords(m2mKeywords);
    }

    public static HashMap<String, String> getTagKeywords() {
        return State.singleton().getM2mKeywords();
    }

    /**
     * Register an interface listener to receive notifications
     */
    public static void registerListener(M2MListenerInterface listener) {
        State.singleton().getListenerManager().register(listener);
    }

    /**
     * unregister an interface listener
     */
    public static void unregisterListener(M2MListenerInterface listener) {
        State.singleton().getListenerManager().unregister(listener);
    }

    // SafeDK call wrappers

    public static boolean safedkIntentGetBooleanExtra(Intent intent, String name, boolean defaultValue) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getBooleanExtra(Ljava/lang/String;Z)Z");
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra(name, defaultValue);
    }

    /**
     * Returns false without calling Omid when SafeDK reports the OMID library as disabled.
     * Otherwise it times the activation call with StartTimeStats around it.
     */
    public static boolean safedkOmidActivateWithOmidApiVersion(String omidApiVersion, Context context) {
        Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/inmarket/Omid;->activateWithOmidApiVersion(Ljava/lang/String;Landroid/content/Context;)Z");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/inmarket/Omid;->activateWithOmidApiVersion(Ljava/lang/String;Landroid/content/Context;)Z");
        boolean activateWithOmidApiVersion = Omid.activateWithOmidApiVersion(omidApiVersion, context);
        instance.stopMeasure("Lcom/iab/omid/library/inmarket/Omid;->activateWithOmidApiVersion(Ljava/lang/String;Landroid/content/Context;)Z");
        return activateWithOmidApiVersion;
    }

    /**
     * When the OMID library is disabled, it returns the placeholder from
     * DexBridge.generateEmptyObject instead of calling Omid.
     */
    public static String safedkOmidGetVersion() {
        Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/inmarket/Omid;->getVersion()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/inmarket/Omid;->getVersion()Ljava/lang/String;");
        String version = Omid.getVersion();
        instance.stopMeasure("Lcom/iab/omid/library/inmarket/Omid;->getVersion()Ljava/lang/String;");
        return version;
    }

}
