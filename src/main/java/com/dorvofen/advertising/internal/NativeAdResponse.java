/*
 * Parses a raw JSON ad-server reply into a NativeAdResponse that holds the native ad's click URL,
 * impression URLs, title, text, icon, image, HTML, call-to-action and rating. Callers go through
 * the nested builder's buildFromString. It rejects blank input, replies with an error key and any
 * adtype other than Native, then writes the private fields directly. The response itself only
 * exposes getters, and the raw string is also passed to the base class constructor.
 */
package com.dorvofen.advertising.internal;

import android.text.TextUtils;

import com.dorvofen.core.PwLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdResponse extends AdResponseBase {
    private static final String TAG = NativeAdResponse.class.getSimpleName();

    private static final String PROP_NAME_ADTYPE = "adtype";
    private static final String PROP_NAME_ADTYPE_VALUE = "Native";
    private static final String PROP_NAME_IMPRESSION_URLS = "impressionurls";
    private static final String PROP_NAME_CLICK_URL = "clickurl";
    private static final String PROP_NAME_ADTITLE = "adtitle";
    private static final String PROP_NAME_ICON_URL = "iconurl";
    private static final String PROP_NAME_IMAGE_URL = "imageurl";
    private static final String PROP_NAME_RATING = "rating";
    private static final String PROP_NAME_HTML = "html";
    private static final String PROP_NAME_ADTEXT = "adtext";
    private static final String PROP_NAME_CTA = "cta";

    private String clickUrl;
    /**
     * Starts empty and only the builder appends to it, so getImpressionUrls returns an empty list,
     * not null, when the reply has no impressionurls array; the getter hands out this same list
     * object.
     */
    private List<String> impressionUrls = new ArrayList<>();
    private String adTitle;
    private String iconUrl;
    private String imageUrl;
    private double rating;
    private String html;
    private String adText;
    private String cta;

    public NativeAdResponse(String originalRawResponse) {
        super(originalRawResponse);
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getRating() {
        return rating;
    }

    public String getHtml() {
        return html;
    }

    public String getAdText() {
        return adText;
    }

    public String getCta() {
        return cta;
    }

    public static class NativeAdResponseBuilder implements Builder {
        @Override
        public NativeAdResponse buildFromString(String rawJsonResponse) throws AdResponseException {
            // Blank or whitespace-only input fails here, before any JSON parsing, so the caller
            // gets this message instead of a parse error.
            if (rawJsonResponse == null || rawJsonResponse.trim().isEmpty()) {
                throw new AdResponseException("Server returned an empty response.");
            }

            try {
                JSONObject rootJsonObj = new JSONObject(rawJsonResponse);

                // A reply with an error key counts as a server-side failure whatever else it
                // holds, and the key's value becomes the exception message.
                if (rootJsonObj.has("error")) {
                    throw new AdResponseException(rootJsonObj.getString("error"));
                }

                String type = rootJsonObj.has(PROP_NAME_ADTYPE) ?
                        rootJsonObj.getString(PROP_NAME_ADTYPE) : null;

                // The match is exact and case-sensitive, so adtype "native" and a missing adtype
                // both throw.
                if (TextUtils.isEmpty(type) || !PROP_NAME_ADTYPE_VALUE.equals(type)) {
                    throw new AdResponseException("adtype missing or wrong for native ad");
                }

                NativeAdResponse response = new NativeAdResponse(rawJsonResponse);

                // native specific properties
                response.clickUrl = rootJsonObj.has(PROP_NAME_CLICK_URL) ?
                        rootJsonObj.getString(PROP_NAME_CLICK_URL) : null;
                JSONArray array = rootJsonObj.optJSONArray(PROP_NAME_IMPRESSION_URLS);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // getString throws JSONException for an element it cannot read, which
                        // aborts the whole parse through the catch below.
                        response.impressionUrls.add(array.getString(i));
                    }
                }
                // Unlike clickUrl, which stays null when its key is absent, these optString fields
                // become an empty string when missing, so callers must test for emptiness rather
                // than null.
                response.adTitle = rootJsonObj.optString(PROP_NAME_ADTITLE);
                response.iconUrl = rootJsonObj.optString(PROP_NAME_ICON_URL);
                response.imageUrl = rootJsonObj.optString(PROP_NAME_IMAGE_URL);
                response.html = rootJsonObj.optString(PROP_NAME_HTML);
                // optDouble yields NaN when rating is missing or not numeric; for example
                // {"rating":"x"} gives NaN, and a check such as rating > 0 is then false.
                response.rating = rootJsonObj.optDouble(PROP_NAME_RATING);
                response.adText = rootJsonObj.optString(PROP_NAME_ADTEXT);
                response.cta = rootJsonObj.optString(PROP_NAME_CTA);

                return response;
            } catch (JSONException e) {
                // Malformed JSON is logged, then rethrown with the raw reply as the message and
                // the parse error as the cause.
                PwLog.e(TAG, "failed to parse JSON", e);
                throw new AdResponseException(rawJsonResponse, e);
            }
        }
    }

}
