/*
 * Holds rewarded-visit profile attributes per creative id, then saves them locally and posts them
 * to the profile-attribute endpoint. addRewardedVisitData puts a Properties set and its
 * RewardedVisitData into two static Hashtables under the same creative id. update looks both up
 * and, when the Properties are present, does its work on a new thread: it writes the data's
 * properties to SharedStorage, posts the attributes as JSON through HttpHelper, and drops both
 * entries. setEndpoint computes the endpoint URL when the class loads, and every instance shares
 * it.
 */
package com.dorvofen.advertising.internal.rewardedvisit;

import android.content.Context;

import com.dorvofen.core.PwCoreSession;
import com.dorvofen.core.PwLog;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.special.SpecialsBridge;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class RewardedVisitHelper {
    private static final String TAG = "RewardedVisitHelper";
    /**
     * Used to read the device id and to open SharedStorage.
     */
    private Context context;

    /**
     * Both tables are static, so entries added through one instance can be sent by update on
     * another. They are keyed by creative id, so a second add for the same id replaces the first.
     */
    private static Hashtable<String, Properties> profileData = new Hashtable<>();
    private static Hashtable<String, RewardedVisitData> rVisitData = new Hashtable<>();

    public RewardedVisitHelper(Context context) {
        this.context = context;
    }

    private static final String ME_END_POINT_BASE = "https://me-api";
    private static String meEndPointAttribUpdate;

    static {
        // Runs at class load, so PwCoreSession must already answer getCoreBaseUrl and
        // getEnvironment the first time this class is used.
        setEndpoint();
    }

    /**
     * Being public, it can be called again to recompute the URL. A core base URL is used as a
     * plain prefix, so a base B yields Bv3/attribute and B needs a trailing slash. Without one,
     * STAGE turns the host into me-api-stage, DEV into me-api-dev, and any other environment
     * leaves me-api.
     */
    public static void setEndpoint() {
        // The core session's base URL, when the app set one, takes the place of the ME API host.
        String coreBaseUrl = PwCoreSession.getInstance().getCoreBaseUrl();
        if (coreBaseUrl != null) {
            meEndPointAttribUpdate = coreBaseUrl + "v3/attribute";
            return;
        }
        StringBuilder stringBuilder = new StringBuilder(ME_END_POINT_BASE);
        switch (PwCoreSession.getInstance().getEnvironment()) {
            case STAGE:
                stringBuilder.append("-stage");
                break;
            case DEV:
                stringBuilder.append("-dev");
                break;
            default:
                break;
        }
        stringBuilder.append(".dorvofen.com/v3/attribute");
        meEndPointAttribUpdate = stringBuilder.toString();
        PwLog.d(TAG, "ME EndPoint= " + meEndPointAttribUpdate);
    }

    /**
     * Registers both values under creativeId; nothing is sent until update is called with the same
     * id.
     */
    public void addRewardedVisitData(String creativeId, Properties props, RewardedVisitData rewardVisitProps) {
        SpecialsBridge.hashtablePut(profileData, creativeId, props);
        SpecialsBridge.hashtablePut(rVisitData, creativeId, rewardVisitProps);
    }

    private void removeRewardedVisitData(String creativeId) {
        SpecialsBridge.hashtableRemove(profileData, creativeId);
        SpecialsBridge.hashtableRemove(rVisitData, creativeId);
    }

    public void update(final String creativeId) {
        final Properties props = (Properties) SpecialsBridge.hashtableGet(profileData, creativeId);

        final RewardedVisitData data = (RewardedVisitData) SpecialsBridge.hashtableGet(rVisitData, creativeId);

        // Without profile Properties for creativeId, nothing happens. Each call starts its own
        // thread, so update returns at once. The removal follows enqueueing the POST rather than
        // its response, so the entries are gone even if the request later fails.
        if (props != null) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // 1. Store XID in storage
                    saveRVisitData(data);
                    // 2. Send the rewardVideoAttribs to ME
                    updateAttributes(props);
                    // 3. discard the memory as entry is sent to ME.
                    removeRewardedVisitData(creativeId);
                }
            }).start();
        }
    }

    /**
     * Never throws. A null device id surfaces as a JSONException, and any other exception is
     * caught too; each is only logged. Otherwise the POST is queued, and the callback below logs
     * its outcome.
     */
    public void updateAttributes(Properties props) {
        try {
            String payload = getJsonPayload(props);
            Callback responseCallback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    PwLog.w(TAG, "Profile attributes request failed", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (!safedk_Response_isSuccessful(response)) {
                            PwLog.w(TAG, "Profile attributes response received, but not success, Details:"
                                    + safedk_Response_message(response));
                            PwLog.w(TAG, "Profile attributes response, More details:"
                                    + safedk_Response_toString(response));
                        } else
                            PwLog.d(TAG, "Profile attributes response received, successful: "
                                    + safedk_Response_message(response));
                    } finally {
                        // The finally closes the body whether the logging above succeeded or
                        // threw, which releases the connection back to OkHttp. The body is fetched
                        // twice, once for the null check and once to close it.
                        if (safedk_Response_body(response) != null) {
                            safedk_ResponseBody_close(
                                    safedk_Response_body(response));
                        }
                    }
                }

                // These wrappers follow HttpHelper's pattern. When okhttp3 is disabled, close does
                // nothing, body returns null so nothing is closed, isSuccessful reports false, and
                // message and toString return what DexBridge.generateEmptyObject gives for a
                // String.
                public void safedk_ResponseBody_close(ResponseBody body) {
                    Logger.d("OkHttp|SafeDK: Call> Lokhttp3/ResponseBody;->close()V");
                    if (!DexBridge.isSDKEnabled("okhttp3")) {
                        return;
                    }
                    StartTimeStats instance = StartTimeStats.getInstance();
                    instance.startMeasure("okhttp3", "Lokhttp3/ResponseBody;->close()V");
                    body.close();
                    instance.stopMeasure("Lokhttp3/ResponseBody;->close()V");
                }

                public ResponseBody safedk_Response_body(Response response) {
                    Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Response;->body()Lokhttp3/ResponseBody;");
                    if (!DexBridge.isSDKEnabled("okhttp3")) {
                        return null;
                    }
                    StartTimeStats instance = StartTimeStats.getInstance();
                    instance.startMeasure("okhttp3", "Lokhttp3/Response;->body()Lokhttp3/ResponseBody;");
                    ResponseBody body = response.body();
                    instance.stopMeasure("Lokhttp3/Response;->body()Lokhttp3/ResponseBody;");
                    return body;
                }

                public boolean safedk_Response_isSuccessful(Response response) {
                    Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Response;->isSuccessful()Z");
                    if (!DexBridge.isSDKEnabled("okhttp3")) {
                        return false;
                    }
                    StartTimeStats instance = StartTimeStats.getInstance();
                    instance.startMeasure("okhttp3", "Lokhttp3/Response;->isSuccessful()Z");
                    boolean successful = response.isSuccessful();
                    instance.stopMeasure("Lokhttp3/Response;->isSuccessful()Z");
                    return successful;
                }

                public String safedk_Response_message(Response response) {
                    Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Response;->message()Ljava/lang/String;");
                    if (!DexBridge.isSDKEnabled("okhttp3")) {
                        return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
                    }
                    StartTimeStats instance = StartTimeStats.getInstance();
                    instance.startMeasure("okhttp3", "Lokhttp3/Response;->message()Ljava/lang/String;");
                    String message = response.message();
                    instance.stopMeasure("Lokhttp3/Response;->message()Ljava/lang/String;");
                    return message;
                }

                public String safedk_Response_toString(Response response) {
                    Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Response;->toString()Ljava/lang/String;");
                    if (!DexBridge.isSDKEnabled("okhttp3")) {
                        return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
                    }
                    StartTimeStats instance = StartTimeStats.getInstance();
                    instance.startMeasure("okhttp3", "Lokhttp3/Response;->toString()Ljava/lang/String;");
                    String text = response.toString();
                    instance.stopMeasure("Lokhttp3/Response;->toString()Ljava/lang/String;");
                    return text;
                }
            };
            // A new HttpHelper per call, which also rebuilds the static client it shares. The
            // endpoint is read at this moment, so a later setEndpoint affects only later posts.
            HttpHelper httpHelper = new HttpHelper(meEndPointAttribUpdate);
            PwLog.d(TAG, "Profile attributes request to: " + meEndPointAttribUpdate);
            httpHelper.doPost(payload, responseCallback);
        } catch (JSONException je) {
            PwLog.w(TAG, "Update profile attributes failed, Reason: " + je.getMessage());
        } catch (Exception e) {
            PwLog.w(TAG, "Update profile attributes failed, Reason: " + e.getMessage());
        }
    }

    // Json Payload for Profile Attributes.
    String getJsonPayload(Properties props) throws JSONException {
        // A missing device id stops the payload; the JSONException reaches the catch in
        // updateAttributes, and nothing is posted.
        String deviceId = new DeviceIdHelper(context).getDeviceId();
        if (deviceId == null) {
            throw new JSONException("Device Id is null");
        }

        // Only entries whose key and value are both Strings are included, because those are the
        // only ones stringPropertyNames returns.
        Set<String> propNames = props.stringPropertyNames();
        JSONObject profileAttributes = new JSONObject();
        for (String key : propNames) {
            profileAttributes.put(key, props.getProperty(key));
        }
        JSONObject root = new JSONObject();
        root.put(Constants.PROFILE_ATTRIB_KEY_DEVICE_ID, deviceId);
        // profileAttributes is stored as a JSON string, not a nested object: props {cid=c1} with
        // device id d give {"deviceId":"d","profileAttributes":"{\"cid\":\"c1\"}"}.
        root.put(Constants.KEY_PROFILE_ATTRIBUTES, profileAttributes.toString());
        return root.toString();
    }

    public void saveRVisitData(RewardedVisitData rvProps) {

        // The storage key is the creative id that populateValues read from the first creative, and
        // the whole Properties set is written under it.
        String key = rvProps.getCreativeIdRVideo();
        Properties props = rvProps.getProperties();
        final SharedStorage sharedstorage = SharedStorage.getSharedStorageInstance(context);

        sharedstorage.writeData(key, props);
    }
}
