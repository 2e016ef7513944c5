/*
 * Keeps one user consent record (state, wording, timestamp and a changed flag) in the private
 * "com.calsavex" preferences file. It also mirrors five IAB consent values from the default
 * preferences into a JSON object. The constructor reads those values through CMPStorage, registers
 * a listener so later edits to the same keys refresh that object, and then loads the saved consent
 * record. set and resetState write a new record and raise the changed flag. getAndFlush reports
 * the record and clears the flag, and keepUnsent raises it again when a report must be retried.
 */
package com.calsavex.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calsavex.ads.consent.iab.CMPStorage;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the user's consent state and the IAB consent values read from default preferences,
 * persisting its own state under the "com.calsavex" preferences file.
 */
public class ConsentIManager {
    private SharedPreferences defaultPrefs;
    private SharedPreferences prefs;
    private JSONObject iabConsentProps = new JSONObject();
    /**
     * Kept in a field because Android's SharedPreferences holds registered listeners only weakly;
     * without a strong reference the listener could be collected, and iabConsentProps would stop
     * following preference edits.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    private ConsentState state;
    /**
     * True while a change to the record has not yet been handed out by getAndFlush; it is
     * persisted as "consentChanged" so a pending change survives a restart.
     */
    private boolean changed;
    private String wording;
    private long lastChangeTs;

    public ConsentIManager(Context context) {
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        loadIabConsentProps(context);
        registerPrefsListener(defaultPrefs, context);

        prefs = context.getSharedPreferences("com.calsavex", Context.MODE_PRIVATE);
        // A missing or unrecognised saved name falls back to UNKNOWN through parseState; for
        // example, a stored "FOO" loads as UNKNOWN.
        state = parseState(prefs.getString("consentState", ConsentState.UNKNOWN.name()));

        wording = prefs.getString("consentWordingChanged", "");
        lastChangeTs = prefs.getLong("consentLastChangeTs", 0);
        changed = prefs.getBoolean("consentChanged", false);
    }

    /**
     * Returns the live object that the preferences listener keeps updating, so callers see later
     * changes to the IAB values.
     */
    public JSONObject getIabConsentProps() {
        return iabConsentProps;
    }

    public ConsentState getState() {
        return state;
    }

    /**
     * Returns to UNKNOWN with empty wording and stamps the current wall-clock time in
     * milliseconds; unlike set, it always marks the record changed, even when the state was
     * already UNKNOWN.
     */
    public void resetState() {
        state = ConsentState.UNKNOWN;
        changed = true;
        wording = "";
        lastChangeTs = new Date().getTime();
        prefs.edit()
                .putBoolean("consentChanged", changed)
                .putString("consentState", state.name())
                .putString("consentWordingChanged", wording)
                .putLong("consentLastChangeTs", lastChangeTs)
                .apply();
    }

    /**
     * Always reports state and changed, and adds wording and lastChangedTs only while a change is
     * pending; the flag is then cleared in memory and in preferences, so a second call straight
     * after returns changed false and no wording. Returns null if building the JSON fails.
     */
    public JSONObject getAndFlush() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("state", state);
            jsonObject.put("changed", changed);
            if (changed) {
                jsonObject.put("wording", wording);
                jsonObject.put("lastChangedTs", lastChangeTs);
                // The flag is cleared only after the extra fields are written, so a JSONException
                // leaves the change pending for the next call.
                prefs.edit()
                        .putBoolean("consentChanged", false)
                        .apply();
                changed = false;
            }
        } catch (JSONException ignored) {
            return null;
        }

        return jsonObject;
    }

    /**
     * Marks the state as changed again after a flushed change did not reach the server, so the
     * next getAndFlush reports it.
     */
    public void keepUnsent() {
        changed = true;
        prefs.edit()
                .putBoolean("consentChanged", true)
                .apply();
    }

    private ConsentState parseState(String stateName) {
        ConsentState state;

        try {
            state = ConsentState.valueOf(stateName);
        } catch (IllegalArgumentException e) {
            return ConsentState.UNKNOWN;
        }

        return state;
    }

    /**
     * Reads all five values once at construction; a JSONException stops at the failing key, leaves
     * the keys after it unset and logs the message.
     */
    private void loadIabConsentProps(Context context) {
        try {
            iabConsentProps.put("IABConsent_CMPPresent", CMPStorage.getCmpPresentValue(context));
            iabConsentProps.put("IABConsent_SubjectToGDPR", CMPStorage.getSubjectToGdpr(context).getValue());
            iabConsentProps.put("IABConsent_ConsentString", CMPStorage.getConsentString(context));
            iabConsentProps.put("IABConsent_ParsedPurposeConsents", CMPStorage.getPurposesString(context));
            iabConsentProps.put("IABConsent_ParsedVendorConsents", CMPStorage.getVendorsString(context));
        } catch (JSONException e) {
            Log.e("com.calsavex.ads.consent", e.getLocalizedMessage());
        }
    }

    private void registerPrefsListener(final SharedPreferences sharedPrefs, final Context context) {
        sharedPrefs.registerOnSharedPreferenceChangeListener(prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
                    // Only keys written to the default preferences are handled; any key not listed
                    // in the switch leaves iabConsentProps untouched.
                    if (sharedPreferences.equals(sharedPrefs) && s != null) {
                        try {
                            // Switching on a null string throws, so a listener call with a null
                            // key is skipped above.
                            switch (s) {
                                case "IABConsent_CMPPresent":
                                    iabConsentProps.put("IABConsent_CMPPresent", CMPStorage.getCmpPresentValue(context));
                                    break;
                                case "IABConsent_SubjectToGDPR":
                                    iabConsentProps.put("IABConsent_SubjectToGDPR", CMPStorage.getSubjectToGdpr(context).getValue());
                                    break;
                                case "IABConsent_ConsentString":
                                    iabConsentProps.put("IABConsent_ConsentString", CMPStorage.getConsentString(context));
                                    break;
                                case "IABConsent_ParsedPurposeConsents":
                                    iabConsentProps.put("IABConsent_ParsedPurposeConsents", CMPStorage.getPurposesString(context));
                                    break;
                                case "IABConsent_ParsedVendorConsents":
                                    iabConsentProps.put("IABConsent_ParsedVendorConsents", CMPStorage.getVendorsString(context));
                                    break;
                            }
                        } catch (JSONException e) {
                            Log.e("com.calsavex.ads.consent", e.getLocalizedMessage());
                        }
                    }
                }
        });
    }

    public void set(ConsentState state, String wording, long lastChangeTs) {
        // Only state and wording are compared, so a call that differs only in lastChangeTs is
        // ignored. For example, two calls with the same state and wording but timestamps 1 and
        // then 5 keep 1 and do not raise changed again.
        boolean isEqual = this.state == state && this.wording.equals(wording);

        if (!isEqual) {
            changed = true;
            this.state = state;
            this.wording = wording;
            this.lastChangeTs = lastChangeTs;
            prefs.edit()
                    .putBoolean("consentChanged", changed)
                    .putString("consentState", state.name())
                    .putString("consentWordingChanged", wording)
                    .putLong("consentLastChangeTs", lastChangeTs)
                    .apply();
        }
    }
}
