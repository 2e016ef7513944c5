/*
 * Holds action-handler decision state in memory and mirrors each piece as text in one
 * SharedPreferences file. singleton() builds the one instance and parses each stored value back
 * into its field. Each setter replaces its field and commits the new text under a fixed key, and
 * the add and clear methods go through setDeferredActionHandlers so the deferred list is stored
 * the same way. isDeepLinkScheduled reads that list together with the publisher link from the
 * shared State. The deferred, interstitial and replacement-field methods are synchronized on the
 * instance.
 */
package com.nortafen.m2m.internal.data;

import android.content.SharedPreferences;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.log.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecisionData {
    private static String TAG = "inmarket." + DecisionData.class.getSimpleName();

    private static final String SHARED_PREFS = "m2m-decision-data";

    private static DecisionData instance = null;

    /**
     * Supplies the Context for every preference read and write, and the publisher link checked by
     * isDeepLinkScheduled.
     */
    private State state;

    /**
     * isDeepLinkScheduled expects every entry to be a JSON object, since getJSONObject throws
     * JSONException for any other element.
     */
    private JSONArray deferredActionHandlers = new JSONArray();
    private JSONObject interstitialActionHandler = new JSONObject();
    private JSONObject lastLocalPushHandler = new JSONObject();
    private JSONObject actionHandlerReplacementFields = new JSONObject();
    /**
     * Kept as raw text rather than parsed JSON, and the only field whose stored default is null
     * rather than an empty container.
     */
    private String completeActionPayLoad = null;

    private DecisionData(State state) {
        this.state = state;
    }

    /**
     * The state from the first call is kept; later calls return the same instance and ignore their
     * argument. Values are parsed in the order below, so if one stored string is not valid JSON
     * the exception stops there: earlier fields keep their parsed values and later ones keep their
     * initial empty containers or null.
     */
    public synchronized static DecisionData singleton(State state) {
        if (instance == null) {
            instance = new DecisionData(state);

            try {
                SharedPreferences sharedPreferences = state.getContext().getSharedPreferences(SHARED_PREFS, 0);

                instance.deferredActionHandlers = new JSONArray(sharedPreferences.getString("deferred_action_handlers", "[]"));
                instance.interstitialActionHandler = new JSONObject(sharedPreferences.getString("interstitial_action_handler", "{}"));
                instance.actionHandlerReplacementFields = new JSONObject(sharedPreferences.getString("action_handler_replacement_fields", "{}"));
                instance.completeActionPayLoad = sharedPreferences.getString("complete_action_payload", null);
                instance.lastLocalPushHandler = new JSONObject(sharedPreferences.getString("last_local_push_handler", "{}"));

                Log.v(TAG, "singleton() - deferredActionHandlers:         " + instance.deferredActionHandlers);
                Log.v(TAG, "singleton() - interstitialActionHandler:      " + instance.interstitialActionHandler);
                Log.v(TAG, "singleton() - actionHandlerReplacementFields: " + instance.actionHandlerReplacementFields);
                Log.v(TAG, "singleton() - completeActionPayLoad:          " + instance.completeActionPayLoad);
                Log.v(TAG, "singleton() - lastLocalPushHandler:           " + instance.lastLocalPushHandler);

            } catch (JSONException e) {
                Log.w(TAG, "singleton() - exception fetching from sharedpreferences", e);
            }
        }

        return instance;
    }

    /**
     * Returns true at the first handler whose type is ad_deeplink in any case with a non-empty
     * url, or pub_push in any case while State has a non-empty publisher link. For example
     * [{"type":"AD_DEEPLINK","url":"u"}] gives true, while [{"type":"pub_push"}] gives false if
     * the publisher link is null or empty; an empty list gives false.
     */
    public synchronized boolean isDeepLinkScheduled() throws JSONException {
        for (int i = 0; i < deferredActionHandlers.length(); i++) {
            JSONObject actionHandler = deferredActionHandlers.getJSONObject(i);

            if (actionHandler.opt("type") != null) {
                if (actionHandler.optString("type").equalsIgnoreCase("ad_deeplink")
                        && actionHandler.opt("url") != null
                        && actionHandler.optString("url").length() > 0) {
                    return true;
                } else if (actionHandler.optString("type").equalsIgnoreCase("pub_push") && state.getPublisherLink() != null && !state.getPublisherLink().isEmpty()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the stored array itself, so changes made through it alter the cached list but reach
     * storage only after a setter call.
     */
    public synchronized JSONArray getDeferredActionHandlers() {
        return deferredActionHandlers;
    }

    /**
     * A null argument becomes an empty array, so the field is never null after this call; commit
     * writes synchronously before it returns.
     */
    public synchronized DecisionData setDeferredActionHandlers(JSONArray deferredActionHandlers) throws JSONException {
        Log.v(TAG, "setDeferredActionHandlers(" + deferredActionHandlers + ")");

        this.deferredActionHandlers = (deferredActionHandlers != null) ? deferredActionHandlers : new JSONArray();

        state.getContext().getSharedPreferences(SHARED_PREFS, 0)
                .edit()
                .putString("deferred_action_handlers", this.deferredActionHandlers.toString())
                .commit();

        return this;
    }

    /**
     * Appends in place to the current list, then hands that same array to
     * setDeferredActionHandlers, which only stores it again; a null argument changes nothing.
     */
    public synchronized DecisionData addDeferredActionHandler(Object deferredActionHandler)  throws JSONException {
        Log.v(TAG, "addDeferredActionHandler(" + deferredActionHandler + ")");

        if (deferredActionHandler != null) {
            addToArray(this.deferredActionHandlers, deferredActionHandler);

            setDeferredActionHandlers(this.deferredActionHandlers);
        }

        return this;
    }

    public synchronized DecisionData clearDeferredActionHandlers()  throws JSONException {
        Log.v(TAG, "clearDeferredActionHandlers()");

        return setDeferredActionHandlers(new JSONArray());
    }

    public synchronized JSONObject getInterstitialActionHandler() {
        return interstitialActionHandler;
    }

    public synchronized DecisionData setInterstitialActionHandler(JSONObject interstitialActionHandler) throws JSONException {
        Log.v(TAG, "setInterstitialActionHandler(" + interstitialActionHandler + ")");

        this.interstitialActionHandler = (interstitialActionHandler != null) ? interstitialActionHandler : new JSONObject();

        state.getContext().getSharedPreferences(SHARED_PREFS, 0)
                .edit()
                .putString("interstitial_action_handler", this.interstitialActionHandler.toString())
                .commit();

        return this;
    }

    public synchronized JSONObject getActionHandlerReplacementFields() {
        return actionHandlerReplacementFields;
    }

    public synchronized DecisionData setActionHandlerReplacementFields(JSONObject actionHandlerReplacementFields) throws JSONException {
        Log.v(TAG, "setActionHandlerReplacementFields(" + actionHandlerReplacementFields + ")");

        this.actionHandlerReplacementFields = (actionHandlerReplacementFields != null) ? actionHandlerReplacementFields : new JSONObject();

        state.getContext().getSharedPreferences(SHARED_PREFS, 0)
                .edit()
                .putString("action_handler_replacement_fields", this.actionHandlerReplacementFields.toString())
                .commit();

        return this;
    }

    public String getCompleteActionPayLoad() {
        return completeActionPayLoad;
    }

    /**
     * Passing null makes putString remove the key, so the next singleton() load reads null back
     * through its default.
     */
    public DecisionData setCompleteActionPayLoad(String completeActionPayLoad) throws JSONException {
        Log.v(TAG, "setCompleteActionPayLoad(" + completeActionPayLoad + ")");

        this.completeActionPayLoad = completeActionPayLoad;

        state.getContext().getSharedPreferences(SHARED_PREFS, 0)
            .edit()
            .putString("complete_action_payload", this.completeActionPayLoad)
            .commit();

        return this;
    }

    public JSONObject getLastLocalPushHandler() {
        return lastLocalPushHandler;
    }

    public DecisionData setLastLocalPushHandler(JSONObject lastLocalPushHandler) {

        Log.v(TAG, "setLastLocalPushHandler(" + lastLocalPushHandler + ")");

        this.lastLocalPushHandler = (lastLocalPushHandler != null) ? lastLocalPushHandler : new JSONObject();

        state.getContext().getSharedPreferences(SHARED_PREFS, 0)
                .edit()
                .putString("last_local_push_handler", this.lastLocalPushHandler.toString())
                .commit();

        return this;
    }

    // Flattens nested arrays and appends only JSON objects
    private void addToArray(JSONArray into, Object what) throws JSONException {
        if (what == null)
            return;
        // Recursing into each element flattens nested arrays to any depth: adding
        // [{"a":1},[{"b":2},5]] appends {"a":1} and {"b":2} and drops 5, since a value that is
        // neither array nor object falls through both branches.
        if (JSONArray.class.isAssignableFrom(what.getClass())) {
            JSONArray what2 = (JSONArray) what;

            for (int i = 0; i < what2.length(); i++) {
                addToArray(into, what2.get(i));
            }
        } else if (JSONObject.class.isAssignableFrom(what.getClass())) {
            into.put(what);
        }
    }
}
