/*
 * Parses a JSON ad server reply into a display ad and renders it as a full HTML page.
 * AdResponseBuilder rejects blank text and turns an "error" member into an AdResponseException. It
 * reads the optional type, mraid, size and click URL members and the required html member, and
 * keeps the raw text in the base class. wrapToHTML later embeds the stored html in a fixed page,
 * optionally inlining the MRAID script.
 */
package com.dorvofen.advertising.internal;

import android.content.Context;

import com.dorvofen.advertising.internal.adview.Mraid;
import com.dorvofen.core.PwLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse extends AdResponseBase {

    public static class AdResponseBuilder implements AdResponseBase.Builder {
        @Override
        public AdResponse buildFromString(String data) throws AdResponseException {
            // Blank or whitespace-only input fails before any JSON parsing.
            if (data == null || data.trim().isEmpty()) {
                throw new AdResponseException("Server returned an empty response.");
            }

            try {
                JSONObject json = new JSONObject(data);

                if (json.has(PROP_NAME_ERROR)) {
                    // This is thrown inside the try but is not a JSONException, so it reaches the
                    // caller with the server's message unchanged.
                    throw new AdResponseException(json.getString(PROP_NAME_ERROR));
                }

                String type = json.has(PROP_NAME_TYPE) ? json.getString(PROP_NAME_TYPE) : null;
                boolean mraid = json.has(PROP_NAME_MRAID) ? json.getBoolean(PROP_NAME_MRAID) : false;

                int adWidth = 0;
                if (json.has(PROP_NAME_ADWIDTH)) {
                    try {
                        // The width is read as text and then parsed, so "320" gives 320;
                        // non-integer text such as "auto" fails parseInt, is logged, and leaves
                        // the width at 0.
                        adWidth = Integer.parseInt(json.getString(PROP_NAME_ADWIDTH));
                    } catch (NumberFormatException e) {
                        PwLog.e(TAG, e.getMessage());
                    }
                }

                int adHeight = 0;
                if (json.has(PROP_NAME_ADHEIGHT)) {
                    try {
                        adHeight = Integer.parseInt(json.getString(PROP_NAME_ADHEIGHT));
                    } catch (NumberFormatException e) {
                        PwLog.e(TAG, e.getMessage());
                    }
                }

                // html is the only required member. If it is missing, getString throws
                // JSONException, which becomes an AdResponseException whose message is the raw
                // data and whose cause is the JSON error.
                String html = json.getString(PROP_NAME_HTML);
                String clickurl = json.has(PROP_NAME_CLICK_URL) ? json.getString(PROP_NAME_CLICK_URL) : null;

                AdResponse response = new AdResponse(data);
                response.type = type;
                response.adWidth = adWidth;
                response.adHeight = adHeight;
                response.isMraid = mraid;
                response.html = html;
                response.clickURL = clickurl;

                return response;

            } catch (JSONException e) {
                PwLog.e(TAG, "failed to parse JSON", e);
                throw new AdResponseException(data, e);
            }
        }
    }

    private static final String TAG = "AdResponse";

    private static final String PROP_NAME_TYPE = "type";
    private static final String PROP_NAME_MRAID = "mraid";
    private static final String PROP_NAME_HTML = "html";
    private static final String PROP_NAME_CLICK_URL = "clickurl";
    private static final String PROP_NAME_ADWIDTH = "adWidth";
    private static final String PROP_NAME_ADHEIGHT = "adHeight";

    private String type;
    private boolean isMraid;
    private String html;
    private String clickURL;
    private int adHeight;
    private int adWidth;

    public AdResponse(String data) {
        super(data);
    }

    public String getType() {
        return type;
    }

    public boolean isMraid() {
        return isMraid;
    }

    public String getHtml() {
        return html;
    }

    public String getClickURL() {
        return clickURL;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    /**
     * The caller chooses useMraid, independently of isMraid. A positive adWidth centers the body
     * at that width, so 320 gives width:320px with auto margins; a width of 0 leaves the body
     * without a style.
     */
    public String wrapToHTML(Context context, boolean useMraid) {
        String ad = html;
        String adSize = "";
        if (adWidth > 0) {
            adSize = "style=\"width:" + adWidth + "px; margin:0 auto; text-align:center;\"";
        }

        // mraid js is included when requested
        String extendedAd = "<html><head>" +
                "<meta name='viewport' content='initial-scale=1.0, maximum-scale=1.0, user-scalable=no' />" +
                "<title>Advertisement</title> " +
                (useMraid ?
                        "<script type=\"text/javascript\">" + Mraid.getMraidJs(context) + "</script>"
                        : "") +
                "<style>img{position: absolute; top: 0; bottom: 0; left: 0;right: 0;} body{margin:0; padding:0; overflow:hidden; background-color:transparent;}</style>" +
                "</head><body " + adSize + ">" + ad + "</body> </html> ";

        return extendedAd;
    }

}
