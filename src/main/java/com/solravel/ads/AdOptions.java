/*
 * Holds ad settings in two layers of React Native maps: a defaults map that is set as a whole, and
 * an overrides map that the put methods or a merge create when first needed. Every getter looks in
 * overrides first, then defaults, then falls back to null for strings, 0 for ints and false for
 * booleans. Clearing the overrides makes later reads see only the defaults until the next put or
 * merge creates the map again.
 */
package com.solravel.ads;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

public class AdOptions {

    public static final String TARGETING_USER_ID = "userId";
    public static final String TARGETING_GENDER = "gender";
    public static final String TARGETING_AGE = "age";
    public static final String TARGETING_YEAR_OF_BIRTH = "yearOfBirth";
    public static final String TARGETING_ZIP_CODE = "zipCode";
    public static final String TARGETING_KEYWORDS = "keywords";

    public static final String SETUP_APP_TOKEN = "appToken";
    public static final String SETUP_DISTRIBUTOR_ID = "distributorId";

    public static final String OPT_SHOW_TEST_ADS = "showTestAds";
    public static final String OPT_AUTO_SHOW = "autoShow";
    public static final String OPT_PLACEMENT_ID = "placement";
    @SuppressWarnings("unused")
    private static final String TAG = "AdOptions";
    /**
     * Stored by reference, not copied; while it is null every lookup skips this layer.
     */
    private ReadableMap mDefaults;
    /**
     * Null until the first write, and kept apart from the defaults so overrides can be dropped
     * without touching them.
     */
    private WritableMap mOverrides;

    public AdOptions() {
    }

    public void setDefaults(ReadableMap defaults) {
        mDefaults = defaults;
    }

    public void applyOverrides(ReadableMap overrides) {
        ensureOverrides();
        // Entries from the given map replace keys that already exist here; other existing keys
        // stay.
        mOverrides.merge(overrides);
    }

    public void invalidateOverrides() {
        mOverrides = null;
    }

    private void ensureOverrides() {
        if (mOverrides == null) {
            mOverrides = new WritableNativeMap();
        }
    }

    /**
     * A key present in overrides wins even when defaults also has it; if neither map holds the key
     * the result is null.
     */
    private String resolveStringOption(String option) {
        if (mOverrides != null && mOverrides.hasKey(option)) {
            return mOverrides.getString(option);
        } else if (mDefaults != null && mDefaults.hasKey(option)) {
            return mDefaults.getString(option);
        }
        return null;
    }

    private int resolveIntOption(String option) {
        if (mOverrides != null && mOverrides.hasKey(option)) {
            return mOverrides.getInt(option);
        } else if (mDefaults != null && mDefaults.hasKey(option)) {
            return mDefaults.getInt(option);
        }
        // A missing key reads as 0, which cannot be told apart from a stored 0.
        return 0;
    }

    private Boolean resolveBooleanOption(String option) {
        if (mOverrides != null && mOverrides.hasKey(option)) {
            return mOverrides.getBoolean(option);
        } else if (mDefaults != null && mDefaults.hasKey(option)) {
            return mDefaults.getBoolean(option);
        }
        // A missing key gives a boxed false rather than null, so autoShow and isTesting can unbox
        // the result directly.
        return false;
    }

    public void putString(String key, String value) {
        ensureOverrides();
        mOverrides.putString(key, value);
    }

    public void putInt(String key, int value) {
        ensureOverrides();
        mOverrides.putInt(key, value);
    }

    public void putBoolean(String key, Boolean value) {
        ensureOverrides();
        mOverrides.putBoolean(key, value);
    }

    public String getString(String option) {
        return resolveStringOption(option);
    }

    public int getInt(String option) {
        return resolveIntOption(option);
    }

    public Boolean getBoolean(String option) {
        return resolveBooleanOption(option);
    }

    public boolean autoShow() {
        return resolveBooleanOption(OPT_AUTO_SHOW);
    }

    public boolean isTesting() {
        return resolveBooleanOption(OPT_SHOW_TEST_ADS);
    }

    public String getPlacement() {
        return resolveStringOption(OPT_PLACEMENT_ID);
    }
}
