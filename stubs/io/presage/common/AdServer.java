// Stand-in for the ad SDK's ad server, on 127.0.0.1:18085. POST /ad {ad_unit_id, campaign_id, package_name}
// answers {"ads":[{id, content, reward}]}: the unit's next ad, its creative naming the unit, the app and the
// campaign. Ad units are digits; any other unit is unknown (404).
package io.presage.common;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class AdServer {
    public static final int PORT = 18085;
    private static final Map<String, Integer> served = new HashMap<>();
    private static HttpServer server;

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException alreadyRunning) {
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/ad", AdServer::answer);
        server.start();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String adUnit = request.getString("ad_unit_id");
            if (!adUnit.matches("\\d+")) {
                status = 404;
                answer = new JSONObject().put("error", "unknown ad unit " + adUnit).toString();
            } else {
                int number;
                synchronized (served) {
                    number = served.merge(adUnit, 1, Integer::sum);
                }
                String content = "<html><body><!-- ad " + number + " of unit " + adUnit + " for "
                        + request.getString("package_name") + ", campaign " + request.optString("campaign_id", "none")
                        + " --><a href=\"mraid://close\">Close</a></body></html>";
                JSONObject ad = new JSONObject().put("id", adUnit + "-" + number).put("content", content)
                        .put("reward", new JSONObject().put("name", "coins").put("value", "10"));
                answer = new JSONObject().put("ads", new JSONArray().put(ad)).toString();
            }
        } catch (JSONException e) {
            status = 400;
            answer = "{\"error\":\"bad request\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
