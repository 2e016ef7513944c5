/*
 * Holds the SDK's shared state in one lazily created instance. init stores the application context
 * and app id, and builds the service client, device descriptor and consent manager. It then asks
 * the server for the app's placements. The answer is handled on the main thread, where each entry
 * becomes a Placement kept by id. getPlacement serves these later, for example to the SDK's
 * activity when it looks an ad up again. Until that answer has arrived, or if the request fails,
 * getPlacement throws for every id.
 */
package com.calsavex.ads;

import android.content.Context;
import android.util.Log;

import com.calsavex.ads.ads.components.OmController;
import com.calsavex.ads.consent.ConsentIManager;
import com.calsavex.ads.device.DeviceDescriptor;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.listeners.ServiceResponseListener;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry: init gives it the app id and the ad server, and loads the app's placements from
 * the server.
 */
public class Controller {
    private static final String TAG = "com.calsavex.ads";
    /**
     * Created on the first getInstance call; the same object is returned after that.
     */
    private static Controller instance;

    /**
     * ServiceClient reads this field directly when it builds each request body, so it must be set
     * before any call goes out.
     */
    public DeviceDescriptor deviceDescriptor;

    private Context context;
    private String appId;
    private ServiceClient serviceClient;
    private ConsentIManager consentManager;
    /**
     * Filled only from the placements answer. init does not clear it, so a second init keeps
     * earlier entries and replaces those whose ids come again.
     */
    private final HashMap<String, Placement> placements = new HashMap<>();

    public static Controller getInstance() {
        if (instance == null) {
            instance = new Controller();
        }
        return instance;
    }

    /**
     * baseUrl null keeps the SDK's own server.
     */
    public void init(Context context, String appId, String baseUrl) {
        // Keeping the application context, not the caller's, avoids holding an activity for the
        // life of the singleton.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.serviceClient = new ServiceClient(baseUrl != null ? baseUrl : BuildConfig.BASE_URL);
        // These two are built before the request below because ServiceClient.call reads both to
        // fill the body.
        this.deviceDescriptor = new DeviceDescriptor(this.context);
        this.consentManager = new ConsentIManager(this.context);
        OmController.getInstance().init(this.context);

        try {
            serviceClient.getPlacements(appId, new ServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    try {
                        // Expects an object keyed by placement id, with each value holding a
                        // "type". A missing "placements" key throws JSONException, which is logged
                        // below.
                        JSONObject list = response.getJSONObject("placements");
                        for (Iterator<String> ids = list.keys(); ids.hasNext(); ) {
                            String id = ids.next();
                            JSONObject data = list.getJSONObject(id);
                            // optString gives "" for a missing type, which newPlacement turns into
                            // a plain Placement.
                            Placement placement = newPlacement(id, data.optString("type"));
                            placement.loadData(data);
                            // Placements added before a failing entry stay in the map; the catch
                            // only logs.
                            placements.put(id, placement);
                        }
                        Log.i(TAG, "Controller initialized with " + placements.size() + " placements");
                    } catch (JSONException | DioSdkInternalException e) {
                        logError("bad placements answer: " + e.getLocalizedMessage(), "", response);
                    }
                }

                @Override
                public void onErrorResponse(String status, String errMsg) {
                    Log.e(TAG, "Placements request refused: " + status + " " + errMsg);
                }

                @Override
                public void onError(String status, String errMsg) {
                    Log.e(TAG, "Placements request failed: " + status + " " + errMsg);
                }
            });
        } catch (DioSdkInternalException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    private static Placement newPlacement(String id, String type) {
        // Any other type, including the empty string, gets an anonymous Placement with no
        // behaviour of its own.
        switch (type) {
            case "banner":
                return new BannerPlacement(id);
            case "rewardedVideo":
                return new RevardedVideoPlacement(id);
            default:
                return new Placement(id) {
                };
        }
    }

    public Placement getPlacement(String placementId) throws DioSdkException {
        Placement placement = placements.get(placementId);
        // This is also the result for any id asked for before the placements answer has arrived.
        if (placement == null) {
            throw new DioSdkException("No placement with id " + placementId);
        }
        return placement;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public ServiceClient getServiceClient() {
        return serviceClient;
    }

    public ConsentIManager getConsentManager() {
        return consentManager;
    }

    /**
     * Needs init to have run, since context is null until then.
     */
    public int getTargetSdkVersion() {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public void logError(String message, String trace, JSONObject details) {
        Log.e(TAG, message + " " + trace + " " + details);
    }
}
