/*
 * Builds an ad request for a zone and marks it as asking for VAST-format ads; getInstance creates
 * the request from a PwAdRequest's zone and then initializes it from that same object.
 */
package com.dorvofen.advertising.internal.vast;

import android.content.Context;

import com.dorvofen.advertising.PwAdRequest;
import com.dorvofen.advertising.internal.adview.AdRequest;

public class TVASTAdsRequest extends AdRequest {

    private static final String TAG = TVASTAdsRequest.class.getSimpleName();

    static final String SERVER_BASE_URL = "http://r.adserver.example";

    public static TVASTAdsRequest getInstance(PwAdRequest pwAdRequest) {
        final TVASTAdsRequest r = new TVASTAdsRequest(pwAdRequest.getZone());
        r.init(pwAdRequest);
        return r;
    }

    public TVASTAdsRequest(String zone) {
        super(zone);
    }

    @Override
    public void initDefaultParameters(Context context) {
        super.initDefaultParameters(context);
        // Runs after the base defaults, so "vast" is the format left in place even if the base
        // class sets its own format.
        setFormat("vast");
    }

}
