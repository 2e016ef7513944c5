/*
 * Gathers targeting parameters into a JSONObject. requestAd then sends them to the service client
 * for this placement, using the Controller's app id. Each returned entry becomes an AdUnit tagged
 * with this request's placement and id. The units reach the listener wrapped in a new AdProvider.
 * When no usable ad results, the listener gets onNoAds instead.
 */
package com.calsavex.ads;

import androidx.annotation.NonNull;

import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.listeners.AdRequestListener;
import com.calsavex.ads.listeners.ServiceResponseListener;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequest {

    public static final String MALE = "M";
    public static final String FEMALE = "F";

    private String placementId;
    /**
     * Each setter writes one key, so calling it again replaces the earlier value. A JSONException
     * is printed and that key is left as it was.
     */
    private JSONObject params;
    private AdProvider adProvider;
    private String requestId;
    private AdRequestListener listener;

    public String getPlacementId() {
        return this.placementId;
    }

    public AdRequest(String placementId) {
        this.placementId = placementId;
        // The id joins the class name and hashCode, for example "AdRequest@1234", and is fixed for
        // the life of the request.
        generateId();
        params = new JSONObject();
    }

    public void setDetailsRequired(boolean detailsRequired) {
        try {
            params.put("adAttributes", detailsRequired);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setAdRequestListener(@NonNull AdRequestListener listener) {
        this.listener = listener;
    }

    public void setYearOfBirth(int yob) {
        try {
            params.put("yob", yob);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setGender(String gender) {
        try {
            params.put("gender", gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setKeywords(List<String> keywords) {
        try {
            params.put("keywords", new JSONArray(keywords));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setContentKeywords(List<String> keywords) {
        try {
            params.put("contentKeywords", new JSONArray(keywords));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the List overload through Arrays.asList.
     */
    public void setContentKeywords(String[] keywords) {
        setContentKeywords(Arrays.asList(keywords));
    }

    public void requestAd() {
        // Cleared first, so getAdProvider returns null until this request gets a successful
        // response with at least one ad.
        this.adProvider = null;

        final Controller controller = Controller.getInstance();
        ServiceClient client = controller.getServiceClient();
        try {
            // The return value is unused. A DioSdkException or DioSdkInternalException thrown here
            // ends the request with onNoAds before the service is called.
            controller.getPlacement(placementId);

            client.requestAds(controller.getAppId(), placementId, params,
                    new ServiceResponseListener() {
                        @Override
                        public void onSuccessResponse(JSONObject response) {
                            try {
                                JSONArray adArr = response.getJSONArray("ads");
                                LinkedList<AdUnit> ads = new LinkedList<>();
                                for (int i = 0; i < adArr.length(); i++) {
                                    try {
                                        // Each entry needs an "ad" object, while "offering" may be
                                        // absent. A malformed entry or failed cast is printed and
                                        // skipped on its own, without dropping the other entries.
                                        JSONObject adDescr = (JSONObject) adArr.get(i);
                                        AdUnit ad = AdUnit.factory(requestId,
                                                adDescr.getJSONObject("ad"),
                                                adDescr.optJSONObject("offering"));
                                        // A null from the factory also skips the entry.
                                        if (ad != null) {
                                            ad.setPlacementId(placementId);
                                            ad.setRequestId(requestId);
                                            ads.add(ad);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Only entries that survived count. For example, with 3 entries of
                                // which 2 are malformed, the provider holds 1 ad. If all entries
                                // fail, the listener gets onNoAds.
                                if (ads.size() == 0) {
                                    if (listener != null) {
                                        listener.onNoAds();
                                    }
                                } else {
                                    adProvider = new AdProvider(ads);
                                    if (listener != null) {
                                        listener.onAdReceived(adProvider);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onErrorResponse(String status, String errMsg) {
                            // Both failure callbacks discard the status and message and report
                            // only onNoAds.
                            if (listener != null) {
                                listener.onNoAds();
                            }
                        }

                        @Override
                        public void onError(String status, String errMsg) {
                            if (listener != null) {
                                listener.onNoAds();
                            }
                        }
                    });
        } catch (DioSdkException | DioSdkInternalException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onNoAds();
            }
        }
    }

    public AdProvider getAdProvider() {
        return adProvider;
    }

    public String getId() {
        return requestId;
    }

    private void generateId() {
        requestId = getClass().getSimpleName() + "@" + this.hashCode();
    }
}
