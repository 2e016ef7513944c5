/*
 * Requests up to count native ads in one call and turns the answer into a list of PwNativeAd
 * objects for the listener. The loader's own zone, keywords, test mode and location live in
 * mRequest, which loadAds passes on; multiLoad can take any request instead. The nested builder
 * accepts either a JSON array, giving one NativeAdResponse per element, or a single object, giving
 * a one-item list. The latest AdManager is kept so cancelLoad can stop it.
 */
package com.dorvofen.advertising.internal;

import android.content.Context;

import com.dorvofen.advertising.PwAdLoader;
import com.dorvofen.advertising.PwAdRequest;
import com.dorvofen.advertising.PwNativeAd;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads several native ads with one request; the server answers a JSON array of native ads, or a
 * single one when one is asked for.
 */
public class NativeAdLoader extends PwAdLoader<PwNativeAd> {

    /**
     * Holds the settings that the getters and setters below read and write; the no-argument
     * constructor creates it with a null zone.
     */
    private final AdRequestImpl mRequest;
    private AdManager mAdManager;

    public NativeAdLoader() {
        this(null);
    }

    public NativeAdLoader(String zone) {
        mRequest = AdRequestImpl.getInstance(zone);
    }

    @Override
    public void loadAds(Context context, int count, PwAdLoaderListener<PwNativeAd> listener) {
        multiLoad(context, mRequest, count, listener);
    }

    @Override
    public void multiLoad(final Context context, final PwAdRequest request, int count,
                          final PwAdLoaderListener<PwNativeAd> listener) {
        NativeAdRequest nativeAdRequest = NativeAdRequest.getInstance(request);
        // The requested count becomes the maximum number of ads the server is asked for.
        nativeAdRequest.setMaxAdsRequested(count);
        mAdManager = new AdManager(new NativeAdsResponse.Builder(), new AdManager.ResultsCallback() {
            @Override
            public void onSuccess(AdResponseBase response) {
                List<PwNativeAd> ads = new ArrayList<>();
                // Each parsed answer gets its own PwNativeAd from getNativeAd, made ready by
                // setting its response directly instead of calling load; list order follows the
                // server's order.
                for (NativeAdResponse adResponse : ((NativeAdsResponse) response).ads) {
                    PwNativeAd ad = getNativeAd(context, request);
                    ad.adResponse = adResponse;
                    ads.add(ad);
                }
                // An empty server array gives an empty list, which is still reported as success.
                listener.onSuccess(NativeAdLoader.this, ads);
            }

            @Override
            public void onError(String error) {
                listener.onFail(NativeAdLoader.this, error);
            }
        });
        mAdManager.submitRequest(context, nativeAdRequest);
    }

    @Override
    public void cancelLoad() {
        if (mAdManager != null) {
            mAdManager.cancelRequest();
        }
    }

    @Override
    public List<String> getKeywords() {
        return mRequest.getKeywords();
    }

    @Override
    public void setKeywords(List<String> keywords) {
        mRequest.setKeywords(keywords);
    }

    @Override
    public String getZone() {
        return mRequest.getZone();
    }

    @Override
    public void setZone(String zone) {
        mRequest.setZone(zone);
    }

    @Override
    public void setTestMode(boolean testMode) {
        mRequest.setTestMode(testMode);
    }

    @Override
    public boolean isTestMode() {
        return mRequest.isTestMode();
    }

    @Override
    public void updateLocation(Double lat, Double lng) {
        // Both values go on the loader's own request, which later loadAds calls use.
        mRequest.setLatitude(lat).setLongitude(lng);
    }

    /**
     * The native ads of one answer.
     */
    private static class NativeAdsResponse extends AdResponseBase {
        /**
         * One entry per ad, in the order of the answer.
         */
        private final List<NativeAdResponse> ads = new ArrayList<>();

        NativeAdsResponse(String data) {
            super(data);
        }

        static class Builder implements AdResponseBase.Builder {
            @Override
            public NativeAdsResponse buildFromString(String data) throws AdResponseException {
                NativeAdsResponse response = new NativeAdsResponse(data);
                NativeAdResponse.NativeAdResponseBuilder single = new NativeAdResponse.NativeAdResponseBuilder();
                // Anything that does not start with '[' after trimming, null included, goes to the
                // single-ad builder. For example, '{...}' gives one entry, while '[{...},{...}]'
                // takes the array path and gives two.
                if (data == null || !data.trim().startsWith("[")) {
                    response.ads.add(single.buildFromString(data));
                    return response;
                }
                try {
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        // Each element is serialized again and parsed by the single-ad builder, so
                        // both paths share one parsing rule.
                        response.ads.add(single.buildFromString(array.getJSONObject(i).toString()));
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a non-object element becomes an AdResponseException
                    // carrying the raw answer.
                    throw new AdResponseException(data, e);
                }
                return response;
            }
        }
    }
}
