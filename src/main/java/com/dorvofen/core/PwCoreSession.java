/*
 * Holds the process-wide session: the app id, access key, signature key and base URL given to
 * start, the installed modules and a random session id. start must run before the getters return
 * anything useful, and each call replaces the module manager and the session id. It installs the
 * core module first, then the given modules in order. It then sends a session-start analytics
 * event and, if not sent before, an installed-modules event, whose shared JSON fields SessionData
 * builds.
 */
package com.dorvofen.core;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.dorvofen.core.internal.LocationConnector;
import com.dorvofen.core.internal.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

/**
 * The MaaS Core session: the app's keys and analytics base URL, the installed modules and the
 * session analytics events.
 */
public final class PwCoreSession {

    private static final String TAG = "PwCoreSession";

    /**
     * Created lazily by getInstance; the synchronized getter keeps two threads from creating two
     * instances.
     */
    private static PwCoreSession mInstance;

    /**
     * The server environments a module can be built for.
     */
    public enum Environment {
        DEV,
        STAGE,
        PROD
    }

    private CoreModuleManager mCoreModuleManager;
    private final SessionData mSessionData = new SessionData();
    /**
     * No code in this class changes it, so getEnvironment always returns PROD.
     */
    private Environment mEnvironment = Environment.PROD;
    private String mCoreBaseUrl;
    private String mSignatureKey;
    private String mSessionId;

    public static synchronized PwCoreSession getInstance() {
        if (mInstance == null) {
            mInstance = new PwCoreSession();
        }
        return mInstance;
    }

    /**
     * Starts the session: installs MaaS Core and the given modules (each validates its setup) and
     * sends the session start event. The core's services are reached under coreBaseUrl.
     */
    public void start(Context context, String appId, String appAccessKey, String signatureKey,
                      String coreBaseUrl, CoreModule... modules) {
        // Everything below works with the application context rather than the context passed in.
        context = context.getApplicationContext();
        mSessionData.mAppId = appId;
        mSessionData.mAppAccessKey = appAccessKey;
        mSignatureKey = signatureKey;
        mCoreBaseUrl = coreBaseUrl;
        // Cleared so that the getSessionId call below makes a new id for this session.
        mSessionId = null;

        mCoreModuleManager = new CoreModuleManager();
        // The core module is installed before the app's modules, so it comes first in the list and
        // in broadcast order.
        mCoreModuleManager.install(context, this, PwCoreModule.getInstance());
        for (CoreModule module : modules) {
            mCoreModuleManager.install(context, this, module);
        }
        PwLog.d(TAG, "Session started with modules " + mCoreModuleManager.getInstallModules());

        Location location = LocationConnector.getLastKnownLocation(context);
        // The location may be null when none is known; the start event carries the new session id.
        Analytics.sendAnalyticEventStart(context, getSessionId(context), location, Utils.getCurrentTimeFormatted());
        try {
            // Guarded by the isAnalyticsSentInstalledModules check, unlike the start event, which
            // goes out on every start.
            if (!Analytics.isAnalyticsSentInstalledModules(context)) {
                Analytics.sendAnalyticsInstalledModules(context, Analytics.buildAnalyticsInstalledModules(context, location));
            }
        } catch (JSONException e) {
            // A failure to build that event is only logged, so start still completes.
            PwLog.w(TAG, "Installed modules event not built: " + e.getMessage());
        }
    }

    public Environment getEnvironment() {
        return mEnvironment;
    }

    /**
     * The base URL of the platform's services, as the app set it, or null.
     */
    public String getCoreBaseUrl() {
        return mCoreBaseUrl;
    }

    public String getCoreBaseAnalyticsUrl() {
        // Plain concatenation, so the base URL needs its trailing slash; for example, ".../api/"
        // gives ".../api/analytics".
        return mCoreBaseUrl + "analytics";
    }

    public SessionData getSessionData() {
        return mSessionData;
    }

    public String getSignatureKey() {
        return mSignatureKey;
    }

    /**
     * The app sets no payload encryption key, so there is none.
     */
    public String getEncryptionKey() {
        return null;
    }

    public synchronized String getSessionId(Context context) {
        // Made once on first use and reused until the next start; the context is not used.
        if (mSessionId == null) {
            mSessionId = UUID.randomUUID().toString();
        }
        return mSessionId;
    }

    /**
     * The data every analytics payload carries.
     */
    public static final class SessionData {
        private String mAppId;
        private String mAppAccessKey;

        public String getAppAccessKey() {
            return mAppAccessKey;
        }

        public String getAllDataPayload(String type, String sessionId, String dateTime, String action) {
            try {
                // Builds one JSON text with the fields that every event shares; returns null if
                // building fails.
                return new JSONObject().put("type", type).put("appId", mAppId).put("sessionId", sessionId)
                        .put("dateTime", dateTime).put("action", action).put("sdkVersion", Config.SDK_VERSION)
                        .put("platform", "android").put("osVersion", Build.VERSION.RELEASE).toString();
            } catch (JSONException e) {
                return null;
            }
        }

        public void addModulesToData(String schemaVersion, JSONObject data, List<CoreModule> modules) throws JSONException {
            JSONArray installed = new JSONArray();
            for (CoreModule module : modules) {
                // One object per module with its package name and installed version code, in list
                // order.
                installed.put(new JSONObject().put("name", module.getPackageName()).put("version", module.getInstalledVersionCode()));
            }
            data.put("schemaVersion", schemaVersion).put("modules", installed);
        }

        public void addLocationToData(JSONObject data, Location location) throws JSONException {
            // A null location adds no location field rather than an empty one.
            if (location != null) {
                data.put("location", new JSONObject().put("lat", location.getLatitude()).put("long", location.getLongitude()));
            }
        }

        public void addExtraToData(JSONObject data, JSONObject extra) throws JSONException {
            // Under org.json, putting a null extra removes the key instead of writing null.
            data.put("extra", extra);
        }
    }
}
