/*
 * Parses a raw JSON server reply into a PageAdResponse carrying the ad type, markup source URL,
 * HTML and impression tracker URLs. The nested builder rejects blank input and error replies. It
 * then copies each field straight from the JSON without checking the adtype value, so any type
 * string is accepted.
 */
package com.dorvofen.advertising.internal;

import com.dorvofen.core.PwLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageAdResponse extends AdResponseBase {

    private static final String TAG = PageAdResponse.class.getSimpleName();

    private static final String PROP_NAME_TYPE = "adtype";
    private static final String PROP_NAME_URL = "markup_src";
    private static final String PROP_NAME_IMPRESSION_URLS = "imptrackers";
    private static final String PROP_NAME_HTML = "html";

    private String mType;
    private String mUrl;
    /**
     * Never null; it stays empty when the reply has no imptrackers array.
     */
    private List<String> mImpressionUrls = new ArrayList<>();
    private String mHtml;

    public PageAdResponse(String originalRawResponse) {
        super(originalRawResponse);
    }

    public String getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getHtml() {
        return mHtml;
    }

    public List<String> getImpressionUrls() {
        return mImpressionUrls;
    }

    public static class PageAdResponseBuilder implements Builder {

        @Override
        public PageAdResponse buildFromString(String rawJsonResponse) throws AdResponseException {
            if (rawJsonResponse == null || rawJsonResponse.trim().isEmpty()) {
                throw new AdResponseException("Server returned an empty response.");
            }

            try {
                JSONObject rootJsonObj = new JSONObject(rawJsonResponse);

                if (rootJsonObj.has("error")) {
                    throw new AdResponseException(rootJsonObj.getString("error"));
                }

                // type, url and html each stay null, not empty, when their key is absent, so a
                // reply carrying only html leaves getType() and getUrl() returning null.
                final String type = rootJsonObj.has(PROP_NAME_TYPE)
                        ? rootJsonObj.getString(PROP_NAME_TYPE)
                        : null;

                final String url = rootJsonObj.has(PROP_NAME_URL)
                        ? rootJsonObj.getString(PROP_NAME_URL)
                        : null;

                final String html = rootJsonObj.has(PROP_NAME_HTML)
                        ? rootJsonObj.getString(PROP_NAME_HTML)
                        : null;

                final PageAdResponse response = new PageAdResponse(rawJsonResponse);
                response.mType = type;
                response.mUrl = url;
                response.mHtml = html;

                // Only an array value counts here; if imptrackers is a single string, optJSONArray
                // returns null and the list stays empty.
                JSONArray array = rootJsonObj.optJSONArray(PROP_NAME_IMPRESSION_URLS);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        response.mImpressionUrls.add(array.getString(i));
                    }
                }

                return response;
            } catch (JSONException e) {
                // Any JSONException from parsing the reply or reading a field lands here; it is
                // logged and wrapped together with the raw reply.
                PwLog.e(TAG, "failed to parse JSON", e);
                throw new AdResponseException(rawJsonResponse, e);
            }
        }
    }
}
