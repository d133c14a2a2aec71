package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend (app.core.BackendUrls), which cannot be had here: a small HTTP
 * server on this machine. It keeps what the app uploads, in memory: POST /api/usage-report (a
 * UsageReport, filed under its reportId, the user id) and POST /api/custom-icons (the icons the
 * user chose). GET /api/request-takeout/&lt;id&gt; checks the request's token as the client makes
 * it (app.core.ApiTokens: Base64 SHA-256 of the id, in the header ApiClient.TOKEN_HEADER) and
 * answers {"takeoutUrl": ...} once a report of that id was received, where GET /takeout/&lt;id&gt;
 * gives the reports kept for it; otherwise {"error": ...} with MISSING_REPORT_ID, MISSING_TOKEN,
 * INVALID_TOKEN_FORMAT, INVALID_TOKEN_VALUE or NO_SUCH_REPORT (404). The client's token carries
 * no time, so TOO_MUCH_CLOCK_DRIFT does not arise.
 */
public final class BackendServer {
    private final Map<String, List<JSONObject>> reports = new LinkedHashMap<>();
    private final List<JSONObject> icons = new ArrayList<>();
    private HttpServer server;
    private String base;

    /** Starts on a free port of this machine; gives the address to set as the backend's. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** The reports received for the user id. */
    public synchronized List<JSONObject> reports(String id) {
        return new ArrayList<>(reports.getOrDefault(id, new ArrayList<>()));
    }

    /** The custom icons received. */
    public synchronized List<JSONObject> icons() {
        return new ArrayList<>(icons);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        try {
            synchronized (this) {
                if (path.equals("/api/usage-report") && exchange.getRequestMethod().equals("POST")) {
                    JSONObject report = new JSONObject(read(exchange));
                    String id = report.getString("reportId");
                    reports.computeIfAbsent(id, key -> new ArrayList<>()).add(report);
                    System.out.println("backend: usage report of " + id + " with " + report.getJSONArray("launches").length()
                            + " launches, " + report.getJSONArray("surveyResults").length() + " survey answers");
                    body = "{}";
                } else if (path.equals("/api/custom-icons") && exchange.getRequestMethod().equals("POST")) {
                    JSONArray sent = new JSONObject(read(exchange)).getJSONArray("icons");
                    for (int i = 0; i < sent.length(); i++) icons.add(sent.getJSONObject(i));
                    System.out.println("backend: " + sent.length() + " custom icons " + sent);
                    body = "{}";
                } else if (path.startsWith("/api/request-takeout")) {
                    String id = path.substring("/api/request-takeout".length()).replaceFirst("^/", "");
                    String error = takeoutError(id, exchange.getRequestHeaders().getFirst(app.core.ApiClient.TOKEN_HEADER));
                    if (error == null) {
                        body = new JSONObject().put("takeoutUrl", base + "takeout/" + id).toString();
                    } else {
                        status = error.equals("NO_SUCH_REPORT") ? 404 : error.equals("INVALID_TOKEN_VALUE") ? 403 : 400;
                        body = new JSONObject().put("error", error).toString();
                    }
                    System.out.println("backend: takeout of " + id + ": " + body);
                } else if (path.startsWith("/takeout/") && reports.containsKey(path.substring(9))) {
                    body = new JSONArray(reports.get(path.substring(9))).toString();
                } else {
                    status = 404;
                    body = "{}";
                }
            }
        } catch (JSONException e) {
            status = 400;
            body = "{}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String takeoutError(String id, String token) {
        if (id.isEmpty()) return "MISSING_REPORT_ID";
        if (token == null || token.isEmpty()) return "MISSING_TOKEN";
        byte[] digest;
        try {
            digest = Base64.getDecoder().decode(token);
        } catch (IllegalArgumentException e) {
            return "INVALID_TOKEN_FORMAT";
        }
        if (digest.length != 32) return "INVALID_TOKEN_FORMAT";
        try {
            byte[] expected = MessageDigest.getInstance("SHA-256").digest(id.getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(digest, expected)) return "INVALID_TOKEN_VALUE";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return reports.containsKey(id) ? null : "NO_SUCH_REPORT";
    }

    private static String read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
