/*
 * Builds a display.io ad request from a React targeting map. Each key is read only when present,
 * so missing targeting leaves the request's defaults in place.
 */
package com.solravel.displayio;

import com.solravel.ads.AdOptions;
import com.calsavex.ads.AdRequest;
import com.calsavex.ads.Placement;
import com.facebook.react.bridge.ReadableMap;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Turns the module's targeting into a display.io ad request for a placement.
 */
public class DIHelper {

    /**
     * Gender, year of birth (or age) and comma separated keywords are passed on when set. A null
     * placement, as given while the SDK is disabled, gives a null request.
     */
    public static AdRequest buildRequest(Placement placement, ReadableMap targeting) {
        if (placement == null) {
            return null;
        }

        AdRequest request = placement.newAdRequest();
        if (targeting == null) {
            return request;
        }

        if (targeting.hasKey(AdOptions.TARGETING_GENDER)) {
            String gender = targeting.getString(AdOptions.TARGETING_GENDER);
            // Any value starting with f or F, such as female, counts as female; every other value,
            // including null, is sent as male.
            request.setGender(gender != null && gender.toLowerCase().startsWith("f") ? AdRequest.FEMALE : AdRequest.MALE);
        }

        if (targeting.hasKey(AdOptions.TARGETING_YEAR_OF_BIRTH)) {
            request.setYearOfBirth(targeting.getInt(AdOptions.TARGETING_YEAR_OF_BIRTH));
        } else if (targeting.hasKey(AdOptions.TARGETING_AGE)) {
            // Used only when no year of birth is given: the current calendar year minus the age.
            // This can be one more than the true year of birth if the birthday is still to come
            // this year.
            request.setYearOfBirth(Calendar.getInstance().get(Calendar.YEAR) - targeting.getInt(AdOptions.TARGETING_AGE));
        }

        if (targeting.hasKey(AdOptions.TARGETING_KEYWORDS)) {
            // The split drops whitespace around the commas, so "sports , music,news" gives
            // [sports, music, news]; an empty string gives a list holding one empty keyword.
            request.setKeywords(Arrays.asList(targeting.getString(AdOptions.TARGETING_KEYWORDS).split("\\s*,\\s*")));
        }

        return request;
    }
}
