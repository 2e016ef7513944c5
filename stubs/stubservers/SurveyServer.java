// Stand-in for the Pollfish survey server on loopback (port 18090): /v2/device/register answers a
// survey for the user in the request (204 once that user completed it), and the
// /v2/device/set/... posts (viewed, hidden, completed) are recorded for the survey they name.
package stubservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class SurveyServer {

    public static final int PORT = 18090;
    /** posts received, as "<event> <survey id>" */
    public static final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
    private static final Set<String> served = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> completed = Collections.synchronizedSet(new HashSet<String>());
    private static HttpServer server;

    public static synchronized void start() {
        if (server != null) return;
        server = StubServers.serve(PORT, SurveyServer::handle);
    }

    static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer = "";
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/v2/device/register")) {
                String user = request.optString("userId", "");
                String surveyId = request.optInt("app_id") + "-" + user;
                if (user.isEmpty() || completed.contains(surveyId)) {
                    status = 204;
                } else {
                    served.add(surveyId);
                    answer = survey(surveyId, user).toString();
                }
            } else if (path.startsWith("/v2/device/set/") && served.contains(request.optString("survey_id"))) {
                String event = path.substring(path.lastIndexOf('/') + 1);
                if (event.equals("completed")) completed.add(request.getString("survey_id"));
                posts.add(event + " " + request.getString("survey_id"));
                answer = new JSONObject().put("survey_id", request.get("survey_id")).put("event", event).put("count", posts.size()).toString();
            } else {
                status = 404;
            }
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e.getMessage());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** the survey offered to a user: the longer the user's id, the longer the survey and its reward */
    static JSONObject survey(String surveyId, String user) throws Exception {
        int loi = 3 + user.length() % 8;
        JSONObject survey = new JSONObject().put("survey_price", loi * 25).put("survey_ir", 60).put("survey_loi", loi)
                .put("survey_class", "Pollfish/Basic").put("reward_name", "points").put("reward_value", loi * 10);
        String page = "<html><body><h1>Survey " + surveyId + "</h1><p>" + loi + " minutes</p>"
                + "<script>Pollfish.onSurveyLoaded();</script></body></html>";
        return new JSONObject().put("survey_id", surveyId).put("survey", survey).put("content", page)
                .put("extras", new JSONObject().put("user", user).toString()).put("display_mode", 0);
    }
}
