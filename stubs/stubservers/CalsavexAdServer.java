// Stand-in for the calsavex (display.io) ad server on loopback (port 18086): POST /srv answers the
// SDK's getPlacements and getAds calls from the app's inventory, /media/<id>.mp4 serves the video
// of an ad it answered, /imp and /clk count beacons; every answer is built from the request.
package stubservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalsavexAdServer {

    public static final int PORT = 18086;
    /** the apps' placements and their types */
    static final Map<String, Map<String, String>> INVENTORY = new HashMap<>();
    /** beacons received, as path?query */
    public static final Set<String> beacons = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> media = Collections.synchronizedSet(new HashSet<String>());
    private static final AtomicInteger served = new AtomicInteger();
    private static HttpServer server;

    static {
        Map<String, String> app = new HashMap<>();
        app.put("3801", "interstitial");
        app.put("3802", "rewardedVideo");
        app.put("3803", "banner");
        INVENTORY.put("6494", app);
    }

    public static synchronized void start() {
        if (server != null) return;
        server = StubServers.serve(PORT, CalsavexAdServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.startsWith("/media/")) {
                String name = path.substring(7);
                if (!media.contains(name)) {
                    answer(exchange, 404, "text/plain", "no such media");
                } else {
                    answer(exchange, 200, "video/mp4", "\0\0\0\u0018ftypmp42 " + name);
                }
            } else if (path.equals("/imp") || path.equals("/clk")) {
                beacons.add(path + "?" + exchange.getRequestURI().getQuery());
                answer(exchange, 200, "text/plain", "ok");
            } else {
                JSONObject call = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Map<String, String> placements = INVENTORY.get(call.optString("app"));
                if (placements == null) {
                    answer(exchange, 404, "application/json", new JSONObject().put("error", "unknown app " + call.optString("app")).toString());
                } else if (call.optString("action").equals("getPlacements")) {
                    JSONObject list = new JSONObject();
                    for (Map.Entry<String, String> placement : placements.entrySet()) {
                        list.put(placement.getKey(), new JSONObject().put("type", placement.getValue())
                                .put("name", placement.getValue() + " " + placement.getKey()).put("status", "enabled"));
                    }
                    answer(exchange, 200, "application/json", new JSONObject().put("placements", list).toString());
                } else if (call.optString("action").equals("getAds") && placements.containsKey(call.optString("placement"))) {
                    answer(exchange, 200, "application/json", ads(base, call, placements.get(call.optString("placement"))).toString());
                } else {
                    answer(exchange, 400, "application/json", new JSONObject().put("error", "bad call").toString());
                }
            }
        } catch (Exception e) {
            answer(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /**
     * No ads for a user under 13; else one ad of the placement's type.
     */
    private static JSONObject ads(String base, JSONObject call, String type) throws Exception {
        JSONArray ads = new JSONArray();
        JSONObject params = call.optJSONObject("params");
        int yob = params == null ? 0 : params.optInt("yob");
        if (yob > 0 && Calendar.getInstance().get(Calendar.YEAR) - yob < 13) {
            return new JSONObject().put("ads", ads);
        }

        String id = call.optString("app") + "-" + call.optString("placement") + "-" + served.incrementAndGet();
        String landing = "https://advertiser.example/offer/" + id;
        JSONObject data = new JSONObject().put("imp", base + "/imp?ad=" + id)
                .put("clickTracking", base + "/clk?ad=" + id).put("advertiserName", "Advertiser " + id)
                .put("advertiserClickUrl", landing).put("xButtonCountdown", 1);
        String markup = "<html><body><a href=\"" + landing + "\">Ad " + id + "</a></body></html>";
        String subtype = "html";
        if (type.equals("rewardedVideo")) {
            subtype = "videoVast";
            media.add(id + ".mp4");
            data.put("vast", "<VAST version=\"3.0\"><Ad id=\"" + id + "\"><InLine><Creatives><Creative><Linear>"
                    + "<MediaFiles><MediaFile type=\"video/mp4\" width=\"640\" height=\"360\"><![CDATA[" + base + "/media/" + id + ".mp4]]></MediaFile></MediaFiles>"
                    + "<VideoClicks><ClickThrough><![CDATA[" + landing + "]]></ClickThrough></VideoClicks>"
                    + "</Linear></Creative></Creatives></InLine></Ad></VAST>")
                    .put("rewardedVideoData", new JSONObject().put("rewardType", "coin").put("rewardAmount", 5))
                    .put("w", 640).put("h", 360);
        } else if (type.equals("banner")) {
            data.put("markup", markup).put("w", 300).put("h", 250);
        } else {
            data.put("markup", markup).put("w", 320).put("h", 480);
        }
        JSONObject ad = new JSONObject().put("type", type).put("subtype", subtype).put("data", data);
        JSONObject offering = new JSONObject().put("type", "web").put("id", "offer-" + id).put("cpn", served.get());
        return new JSONObject().put("ads", ads.put(new JSONObject().put("ad", ad).put("offering", offering)));
    }

    private static void answer(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
