/*
 * Gathers rewarded-visit values into one Properties object that callers read with getProperties.
 * parseQuery and parseXIDFromUrl copy chosen name=value pairs out of query strings and URLs.
 * populateValues reads the first impression URL and first creative of a TVASTAd, then adds the
 * creative id plus any non-null zone, user id and user agent fields. For each key, whichever put
 * runs last wins.
 */
package com.dorvofen.advertising.internal.rewardedvisit;

import com.dorvofen.advertising.internal.vast.TVASTAd;
import com.dorvofen.advertising.internal.vast.TVASTCreative;
import com.safedk.android.internal.special.SpecialsBridge;

import java.util.ArrayList;
import java.util.Properties;

public class RewardedVisitData {

    private static final String TAG = "RVisitData";

    private String creativeIdRVideo;
    private String xid;
    private String userAgent;
    private String userId;
    private String zoneId;

    private Properties props = new Properties();

    /**
     * Splits on '&' and keeps pairs that start with "zone", "ua" or "user_id". Because this is a
     * prefix test, "uaX=1" is kept under key "uaX". Each kept pair is split on '=' and only its
     * first two parts are stored, so "ua=a=b" stores ua=a. For "a=1&zone=7&ua=x", zone=7 and ua=x
     * are added.
     */
    public void parseQuery(String queryString) {
        String query_params[] = queryString.split(Constants.AMPERSAND);
        for (String keyValPair : query_params) {

            if (keyValPair.startsWith(Constants.SHARED_PREF_KEY_ZONE_ID) ||
                    keyValPair.startsWith(Constants.SHARED_PREF_KEY_UA) ||
                    keyValPair.startsWith(Constants.SHARED_PREF_KEY_USER_ID)) {

                String arr[] = keyValPair.split(Constants.EQUALS);
                SpecialsBridge.hashtablePut(props, arr[0], arr[1]);
            }
        }
    }

    /**
     * Takes the text from the first "xid" parameter up to the next '&'. For "a=1&xid=42&b=2"
     * it stores xid=42. If there is no "xid" parameter, nothing is stored.
     */
    void parseXIDFromUrl(String sUrl) {
        String xidKey = Constants.SHARED_PREF_KEY_XID + Constants.EQUALS;
        int xid_start = sUrl.indexOf(xidKey);
        // Skips matches that sit inside a longer name. For "?foxid=1&xid=9", the hit at index 3
        // follows 'o' and is skipped; the next hit, at 9, follows '&' and is used, which stores
        // xid=9. A match at index 0 is accepted as it is.
        while (xid_start > 0 && sUrl.charAt(xid_start - 1) != '?' && sUrl.charAt(xid_start - 1) != '&') {
            xid_start = sUrl.indexOf(xidKey, xid_start + 1);
        }
        if (xid_start < 0) {
            return;
        }
        int xid_end = sUrl.indexOf(Constants.AMPERSAND, xid_start);
        // xid may be the last parameter of the url
        if (xid_end < 0) {
            xid_end = sUrl.length();
        }

        String x = sUrl.substring(xid_start, xid_end);
        String nameValuePair[] = x.split(Constants.EQUALS);
        SpecialsBridge.hashtablePut(props, nameValuePair[0], nameValuePair[1]);
    }

    public Properties getProperties() {
        return props;
    }

    public String getCreativeIdRVideo() {
        return creativeIdRVideo;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getXid() {
        return xid;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Both the impression list and the creative list must be non-empty, because element 0 of each
     * is read. The creative id goes under "cid" only when it is not null.
     */
    public void populateValues(final TVASTAd tvastAd) {
        ArrayList<String> impressionUrls = tvastAd.getImpressions();
        ArrayList<TVASTCreative> creativeDataList = tvastAd.getCreatives();

        parseXIDFromUrl(impressionUrls.get(0));

        creativeIdRVideo = creativeDataList.get(0).getCreativeId();
        if (creativeIdRVideo != null) {
            SpecialsBridge.hashtablePut(props, Constants.SHARED_PREF_KEY_CID, creativeIdRVideo);
        }

        if (zoneId != null) {
            SpecialsBridge.hashtablePut(props, Constants.SHARED_PREF_KEY_ZONE_ID, zoneId);
        }

        if (userId != null) {
            SpecialsBridge.hashtablePut(props, Constants.SHARED_PREF_KEY_USER_ID, userId);
        }

        if (userAgent != null) {
            SpecialsBridge.hashtablePut(props, Constants.SHARED_PREF_KEY_UA, userAgent);
        }
    }
}
