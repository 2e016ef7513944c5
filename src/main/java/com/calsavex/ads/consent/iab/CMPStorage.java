/*
 * Static, read-only access to the IAB consent keys in the app's default SharedPreferences. Each
 * getter falls back to a fixed default when its key is absent: false, "-1" (mapped to unknown), or
 * an empty string.
 */
package com.calsavex.ads.consent.iab;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the IAB consent values a CMP leaves in the default preferences.
 */
public class CMPStorage {

    public enum SubjectToGdpr {
        CMPGDPRUnknown("-1"), CMPGDPRDisabled("0"), CMPGDPREnabled("1");

        /**
         * The exact string a CMP stores under the SubjectToGDPR key.
         */
        private final String value;

        SubjectToGdpr(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getCmpPresentValue(Context context) {
        return prefs(context).getBoolean("IABConsent_CMPPresent", false);
    }

    public static SubjectToGdpr getSubjectToGdpr(Context context) {
        // Stored values other than "-1", "0" and "1" also end as CMPGDPRUnknown once the loop
        // finds no match. SharedPreferences throws ClassCastException if the key holds a
        // non-string value.
        String value = prefs(context).getString("IABConsent_SubjectToGDPR", "-1");
        for (SubjectToGdpr subject : SubjectToGdpr.values()) {
            if (subject.getValue().equals(value)) {
                return subject;
            }
        }
        return SubjectToGdpr.CMPGDPRUnknown;
    }

    public static String getConsentString(Context context) {
        return prefs(context).getString("IABConsent_ConsentString", "");
    }

    public static String getPurposesString(Context context) {
        return prefs(context).getString("IABConsent_ParsedPurposeConsents", "");
    }

    public static String getVendorsString(Context context) {
        return prefs(context).getString("IABConsent_ParsedVendorConsents", "");
    }
}
