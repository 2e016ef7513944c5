// Stand-in for the pelmevex ad service on loopback (port 18088): bootstrap /init/<app>, metrics
// /v2/metrics/, manifest /v2/manifest/<app>, ad /ad, assets /asset/<name> and /mediation, each
// answer built from the request.
package stubservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class PelmevexServer {

    public static final int PORT = 18088;
    /** the zones of every app's account: the SDK's test zone and two of the app's */
    static final String[] ZONES = { "00000", "interstitial", "level_end" };
    private static HttpServer server;

    public static synchronized void start() {
        if (server != null) return;
        server = StubServers.serve(PORT, PelmevexServer::handle);
    }

    static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length > 1) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
        }
        return "";
    }

    static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static String asset(String name) {
        return "/* " + name + " */ var MBRIX = MBRIX || {}; MBRIX.asset = '" + name + "';";
    }

    static String ad(String zone, String code, String via) {
        return "<!-- type=\"pelmevex\" -->\n<html><head><title>" + zone + "</title>"
                + "<script src=\"%ASSETS%mbrix.js\"></script></head><body>\n"
                + "<p>" + via + " ad for %ZONE%</p><a href=\"mbrix://close\">Close</a>\n"
                + "<script>var ad = {\"brandName\":\"Brand " + zone + "\",\"advertiserID\":\"adv-" + code
                + "\",\"adid\":\"li-" + zone + "\",\"euui\":\"ord-" + code + "\",\n\"crid\":\""
                + Math.abs((code + zone).hashCode()) + "\"};</script>\n</body></html>";
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        int status = 200;
        String answer;
        try {
            if (path.startsWith("/init/")) {
                String app = lastSegment(path);
                answer = new JSONObject().put("appId", app).put("canTrack", !app.isEmpty()).toString();
            } else if (path.startsWith("/v2/metrics")) {
                answer = "recorded " + param(query, "mbrixAction");
            } else if (path.startsWith("/v2/manifest/")) {
                String app = lastSegment(path);
                JSONObject request = new JSONObject(body);
                JSONArray zones = new JSONArray();
                for (String zone : ZONES) zones.put(new JSONObject().put("name", zone));
                answer = new JSONObject().put("ttl", 3600)
                        .put("developer", new JSONObject().put("code", "dev-" + app))
                        .put("zones", zones)
                        .put("ad_sources", new JSONArray().put(new JSONObject().put("source_type", "doubleclick")
                                .put("url", base + "/ad").put("params", new JSONObject().put("app", request.optString("bundle")))))
                        .put("mediation", new JSONObject().put("source_type", "mediation").put("url", base + "/mediation"))
                        .put("creatives", new JSONArray().put(new JSONObject().put("id", 1).put("source_type", "doubleclick")))
                        .put("assets", new JSONArray().put(new JSONObject().put("id", "mbrix.js")
                                .put("url", base + "/asset/mbrix.js").put("size", asset("mbrix.js").length())))
                        .toString();
                ex.getResponseHeaders().add("X-Geo-Country", "ZZ");
                ex.getResponseHeaders().add("X-Geo-City", "Loopback " + ex.getRemoteAddress().getAddress().getHostAddress());
            } else if (path.equals("/ad")) {
                String[] unit = param(query, "iu").split("/");
                answer = ad(unit[unit.length - 1], unit.length > 2 ? unit[1] : "", "direct");
            } else if (path.startsWith("/asset/")) {
                answer = asset(lastSegment(path));
            } else if (path.equals("/mediation")) {
                JSONObject request = new JSONObject(body);
                answer = new JSONObject().put("Status", "OK")
                        .put("Payload", ad(request.getString("zone"), request.optString("property"), "mediated")).toString();
            } else {
                status = 404;
                answer = "no such call " + path;
            }
        } catch (Exception e) {
            status = 400;
            answer = "bad request: " + e;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
