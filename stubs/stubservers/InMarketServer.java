// Stand-in for the inMarket m2m API on loopback (port 18089): the endpoints Constants_BuildGenerated
// lists, each answered in the {"status":{"result":..},"data":{..,"actions":[..]}} shape and built from
// the request: the service configuration for a publisher init, the stores of its table near the
// reported location, for a store entered the action its table row names (a decision to ask for, or
// its engagement queued with its ads), a detection for a beacon ranged, a decision's interstitial for
// the impression a push names, the check-in opportunities.
package stubservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import android.location.Location;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InMarketServer {

    public static final int PORT = 18089;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    /** the beacon region every app's account monitors */
    public static final String REGION_UUID = "A1B2C3D4-0000-4000-8000-000000000001";
    /** the stores: id, chain, latitude, longitude, radius (m), the action entering it gives */
    static final Object[][] STORES = {
        {1001L, "Grocer", 40.7130, -74.0060, 100, "decision"},
        {1002L, "Pharmacy", 40.7200, -74.0100, 150, "queue_interstitial"},
        {2001L, "Diner", 34.0522, -118.2437, 100, "decision"},
    };
    /** the requests received, "path body", in order */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    public static synchronized void start() {
        if (server != null) return;
        server = StubServers.serve(PORT, InMarketServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(path + " " + text);
        byte[] answer;
        String type = "application/json";
        try {
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            if (path.equals("/engagement")) {
                type = "text/html";
                answer = ("<html><body><p>Engagement for " + exchange.getRequestURI().getQuery() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                answer = answer(path, body).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            answer = ("{\"status\":{\"result\":-1,\"result_message\":\"" + e.getMessage() + "\"}}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    static JSONObject answer(String path, JSONObject body) throws JSONException {
        JSONObject data = new JSONObject();
        JSONArray actions = new JSONArray();
        JSONObject location = body.optJSONObject("location");
        switch (path) {
            case "/publisher/init": {
                boolean stopped = body.optBoolean("stopped");
                data.put("instance_id", UUID.nameUUIDFromBytes((body.optString("application_uuid") + body.optString("device_uuid")).getBytes()).toString());
                data.put("proximity_uuids", new JSONArray().put(REGION_UUID));
                data.put("beacon_optin", !stopped);
                data.put("geofencing_enabled", !stopped && body.optBoolean("geofencing_enabled", true));
                data.put("session_time", 2);
                actions.put(new JSONObject().put("type", "config").put("interstitial_url", BASE + "/engagement"));
                break;
            }
            case "/location/loc":
            case "/location/check-in-available": {
                JSONArray stores = new JSONArray();
                for (Object[] store : STORES) {
                    if (location != null && distance(location, (Double) store[2], (Double) store[3]) < 5000) {
                        stores.put(path.equals("/location/loc")
                                ? new JSONObject().put("location_id", store[0]).put("chain_name", store[1]).put("latitude", store[2]).put("longitude", store[3]).put("radius", store[4])
                                : new JSONObject().put("impression_id", "opp-" + store[0]).put("name", store[1]).put("distance", (int) distance(location, (Double) store[2], (Double) store[3])));
                    }
                }
                data.put(path.equals("/location/loc") ? "locations" : "opportunities", stores);
                break;
            }
            case "/location/notify": {
                long id = body.optLong("location_id");
                String action = "decision";
                for (Object[] store : STORES) {
                    if (store[0].equals(id)) {
                        action = (String) store[5];
                    }
                }
                actions.put(!action.equals("queue_interstitial") ? new JSONObject().put("type", action)
                        : interstitial(action, "imp-" + id + "-" + requests.size())
                                .put("ads", new JSONArray().put(new JSONObject().put("ad_id", "ad-" + id).put("location_id", String.valueOf(id)))));
                break;
            }
            case "/advertiser/decision":
            case "/advertiser/checkin": {
                String impression = path.equals("/advertiser/checkin") ? body.optString("place_id") : body.optString("impression_id", "imp-" + requests.size());
                if (!impression.startsWith("imp-") && !impression.startsWith("opp-")) {
                    return status(-1, "Unknown opportunity " + impression);
                }
                actions.put(interstitial("display_interstitial", impression));
                break;
            }
            case "/i-beacon/notify": {
                JSONArray beacons = body.optJSONArray("ibeacons");
                for (int i = 0; beacons != null && i < beacons.length(); i++) {
                    JSONObject beacon = beacons.getJSONObject(i);
                    if (beacon.optString("uuid").equalsIgnoreCase(REGION_UUID)) {
                        actions.put(new JSONObject().put("type", "detection_notify").put("info", new JSONObject()
                                .put("uuid", beacon.optString("uuid")).put("major", beacon.optInt("major")).put("minor", beacon.optInt("minor"))));
                    }
                }
                break;
            }
            case "/location/notify-exit":
            case "/location/log":
            case "/i-beacon/notify-exit":
            case "/i-beacon/notify-wild":
            case "/advertiser/client-ready":
            case "/device-log/entry":
            case "/device/init":
                data.put("received", body.length());
                break;
            default:
                return status(-1, "Unknown endpoint " + path);
        }
        return status(1, "OK").put("data", data.put("actions", actions));
    }

    /** an interstitial action for the impression, valid ten minutes from now */
    private static JSONObject interstitial(String type, String impression) throws JSONException {
        return new JSONObject().put("type", type).put("impression_id", impression)
                .put("timestamp", System.currentTimeMillis() / 1000).put("expiration", 600);
    }

    private static JSONObject status(int result, String message) throws JSONException {
        return new JSONObject().put("status", new JSONObject().put("result", result).put("result_message", message));
    }

    private static double distance(JSONObject location, double latitude, double longitude) {
        float[] result = new float[1];
        Location.distanceBetween(location.optDouble("latitude"), location.optDouble("longitude"), latitude, longitude, result);
        return result[0];
    }
}
