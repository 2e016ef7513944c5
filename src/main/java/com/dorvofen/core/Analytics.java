/*
 * Builds analytics events for session start, pause, extra data and installed-module registration,
 * then queues them through AnalyticsUtils. Each builder asks the core session data for a base JSON
 * payload from type MAAS_CORE, the session id, a time and an action name. It parses that payload,
 * adds location, modules or extra fields, and wraps the result with the base analytics URL and the
 * session id. A SharedPreferences flag records that the installed-modules event was queued. The
 * send wrappers build the event and then queue it, silently dropping a null event.
 */
package com.dorvofen.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.dorvofen.core.internal.Event;
import com.dorvofen.core.internal.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class Analytics {

    private static final String TAG = "Analytics";
    private static final String ACTION_SESSION_START = "SESSION_START";
    private static final String ACTION_SESSION_PAUSE = "SESSION_PAUSE";
    private static final String ACTION_SESSION_EXTRA = "SESSION_EXTRA";
    private static final String CORE_ANALYTICS_TYPE = "MAAS_CORE";
    private static final String ACTION_INSTALLED_MODULE_REGISTRATION = "INSTALLED_MODULE_REGISTRATION";
    private static final String PREFS_CORE_ANALYTICS = "com.dorvofen.core.analytics";
    private static final String PREFS_CORE_ANALYTICS_SENT_INSTALLED_MODULE = "com.dorvofen.core.analytics.sent";

    /**
     * Builds an event listing the installed Dorvofen modules.
     */
    public static Event buildAnalyticsInstalledModules(Context context, Location location) throws JSONException {
        PwLog.p(TAG, "buildAnalyticsInstalledModules");

        String sessionId = PwCoreModule.getInstance().getCoreSession().getSessionId(context);
        // The timestamp here is taken at build time; the session builders instead use the dateTime
        // their callers supply.
        String sessionData = PwCoreModule.getInstance().getCoreSession().getSessionData().getAllDataPayload(CORE_ANALYTICS_TYPE, sessionId, Utils
                .getCurrentTimeFormatted(), ACTION_INSTALLED_MODULE_REGISTRATION);
        // Unlike the session builders, a null payload still produces an Event, with an empty body,
        // rather than null.
        if (sessionData != null) {
            JSONObject jsonObject = new JSONObject(sessionData);
            // The module list from the core module manager and the literal "3.0" are passed
            // through as given to be written into the payload.
            PwCoreSession.getInstance().getSessionData().addModulesToData("3.0", jsonObject, PwCoreModule.getInstance().getCoreModuleManager()
                    .getInstallModules());
            PwCoreSession.getInstance().getSessionData().addLocationToData(jsonObject, location);
            // The payload is serialized again so the added fields reach the Event body.
            sessionData = jsonObject.toString();
        } else {
            sessionData = "";
        }
        return new Event(PwCoreSession.getInstance().getCoreBaseAnalyticsUrl(), sessionData, sessionId);
    }

    /**
     * Convenience method to enqueue events.
     */
    public static void sendAnalyticsInstalledModules(Context context, Event events) {
        PwLog.p(TAG, "sendAnalyticsInstalledModules: " + events);
        // A null event is ignored, and the sent flag is left unset, so
        // isAnalyticsSentInstalledModules keeps returning false.
        if (events == null) {
            return;
        }
        AnalyticsUtils.addEvent(context, events);
        // The flag is set as soon as the event is handed to the service, not after any delivery
        // result.
        storeAnalyticsSentInstalledModules(context);
    }

    public static boolean isAnalyticsSentInstalledModules(Context context) {
        SharedPreferences prefs = Utils.getSharedPreferences(context, PREFS_CORE_ANALYTICS);
        // Returns false when the flag was never stored or was removed by
        // clearStoredSentInstalledModulesAnalyics.
        return prefs.getBoolean(PREFS_CORE_ANALYTICS_SENT_INSTALLED_MODULE, false);
    }

    public static Event buildAnalyticSessionPause(Context context, String sessionId, Location location, String dateTime) {
        return buildAnalyticSessionEvent(context, sessionId, ACTION_SESSION_PAUSE, location, dateTime);
    }

    public static Event buildAnalyticSessionStart(Context context, String sessionId, Location location, String dateTime) {
        return buildAnalyticSessionEvent(context, sessionId, ACTION_SESSION_START, location, dateTime);
    }

    private static Event buildAnalyticSessionEvent(Context context, String sessionId, String sessionType, Location location, String dateTime) {
        PwLog.p(TAG, "buildAnalyticSessionEvent");
        // Only these three arguments are checked; location and dateTime pass through unchecked.
        if (sessionId == null || context == null || sessionType == null) {
            throw new IllegalArgumentException("Arguments cannot be null");
        }

        String sessionData = PwCoreModule.getInstance().getCoreSession().getSessionData().getAllDataPayload(CORE_ANALYTICS_TYPE, sessionId, dateTime, sessionType);
        if (sessionData != null) {
            try {
                JSONObject jsonObject = new JSONObject(sessionData);
                PwCoreSession.getInstance().getSessionData().addLocationToData(jsonObject, location);
                String baseSessionUrl = PwCoreSession.getInstance().getCoreBaseAnalyticsUrl();
                return new Event(baseSessionUrl, jsonObject.toString(), sessionId);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }

    }

    private static Event buildAnalyticSessionEventExtra(String sessionId, JSONObject extraData, String dateTime) {
        PwLog.p(TAG, "buildAnalyticSessionEventExtra");
        // Only sessionId is checked; a null extraData or dateTime is passed on to the session data
        // as is.
        if (sessionId == null) {
            throw new IllegalArgumentException("Arguments cannot be null");
        }

        String sessionData = PwCoreModule.getInstance().getCoreSession().getSessionData().getAllDataPayload(CORE_ANALYTICS_TYPE, sessionId, dateTime, ACTION_SESSION_EXTRA);
        if (sessionData != null) {
            try {
                JSONObject jsonObject = new JSONObject(sessionData);
                PwCoreSession.getInstance().getSessionData().addExtraToData(jsonObject, extraData);
                String baseSessionUrl = PwCoreSession.getInstance().getCoreBaseAnalyticsUrl();
                return new Event(baseSessionUrl, jsonObject.toString(), sessionId);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public static void sendAnalyticEvent(Context context, Event event) {
        PwLog.p(TAG, "sendAnalyticEvent: " + event);
        // Null comes from a failed build, so it is skipped here. Any IllegalArgumentException from
        // a builder still reaches the caller of the wrappers below.
        if (event != null) {
            AnalyticsUtils.addEvent(context, event);
        }
    }

    public static void sendAnalyticEventStart(Context context, String sessionId, Location location, String dateTime) {
        sendAnalyticEvent(context, buildAnalyticSessionStart(context, sessionId, location, dateTime));
    }

    public static void sendAnalyticEventExtra(Context context, String sessionId, JSONObject extraData, String dateTime) {
        sendAnalyticEvent(context, buildAnalyticSessionEventExtra(sessionId, extraData, dateTime));
    }

    public static void sendAnalyticEventPause(Context context, String sessionId, Location location, String dateTime) {
        sendAnalyticEvent(context, buildAnalyticSessionPause(context, sessionId, location, dateTime));
    }

    static void storeAnalyticsSentInstalledModules(Context context) {
        SharedPreferences prefs = Utils.getSharedPreferences(context, PREFS_CORE_ANALYTICS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_CORE_ANALYTICS_SENT_INSTALLED_MODULE, true);
        // commit writes synchronously, so the flag is stored before this returns; its boolean
        // result is ignored.
        editor.commit();
    }

    static void clearStoredSentInstalledModulesAnalyics(Context context) {
        SharedPreferences prefs = Utils.getSharedPreferences(context, PREFS_CORE_ANALYTICS);
        SharedPreferences.Editor editor = prefs.edit();
        // After removal, the next read falls back to the default of false.
        editor.remove(PREFS_CORE_ANALYTICS_SENT_INSTALLED_MODULE);
        editor.commit();
    }
}
