package com.dorvofen.advertising.internal;

import com.dorvofen.advertising.PwAdRequest;
import com.dorvofen.advertising.PwNativeAd;
import com.dorvofen.advertising.internal.adview.AdRequest;

/**
 * This class is used for building requests for native ads.
 */
public class NativeAdRequest extends AdRequest {

    /**
     * URL Parameter Key for the number of ads requested.
     */
    private static final String PARAMETER_MAX_ADS_REQUESTED = "mres";

    /**
     * Defaults to one, which leaves the URL unchanged.
     */
    private int maxAdsRequested = 1;

    public NativeAdRequest(PwNativeAd pwNativeAd) {
        super(pwNativeAd);
    }

    public NativeAdRequest(String zoneId) {
        super(zoneId);
    }

    /**
     * Returns a native ad request initialized from the given request. The request type will be
     * the native request type ("15").
     *
     * @param request the request to initialize from
     * @return a native ad request with the parameters of the given request.
     */
    public static NativeAdRequest getInstance(PwAdRequest request) {
        NativeAdRequest nativeAdRequest = new NativeAdRequest(request.getZone());
        // The zone is passed to the constructor and init copies the remaining parameters; the type
        // is set afterwards so that init cannot overwrite it.
        nativeAdRequest.init(request);
        nativeAdRequest.setRequestType("15");
        return nativeAdRequest;
    }

    /**
     * Returns a native ad request for the given native ad. The request type will be the native
     * request type ("15").
     *
     * @param nativeAd the native ad to build the request for
     * @return a native ad request for the given ad.
     */
    public static NativeAdRequest getInstance(PwNativeAd nativeAd) {
        NativeAdRequest adRequest = new NativeAdRequest(nativeAd);
        adRequest.setRequestType("15");
        return adRequest;
    }

    /**
     * Set the maximum number of native ads to fill the slot with. The value is only added to the
     * request URL when it is greater than one.
     *
     * @param maxAdsRequested the number of ads to fill the slot with.
     */
    public void setMaxAdsRequested(int maxAdsRequested) {
        this.maxAdsRequested = maxAdsRequested;
    }

    @Override
    public synchronized String createURL() throws IllegalStateException {
        // The base URL is built first because the count is appended with "&", which assumes the
        // base already carries a query string.
        String url = super.createURL();

        // Values of one or less, including zero and negatives, add no parameter, so the server
        // gets its default of a single ad; 3 appends "&mres=3" to the base URL.
        if (maxAdsRequested > 1) {
            url += "&" + PARAMETER_MAX_ADS_REQUESTED + "=" + maxAdsRequested;
        }

        return url;
    }

}
