package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the weather server that app.core.WeatherClient asks, which cannot be had here: a
 * small HTTP server on this machine. GET /forecast/daily?lat=&lon= answers
 * {"lat":..,"lon":..,"daily":[...]} with the days of the place in its forecast data nearest to the
 * one asked (within a tenth of a degree), and 404 for a place it has no forecast for. It has no
 * forecast of its own: the data is what the run hands it, a JSON file holding the places,
 * [{"lat": 59.91, "lon": 10.75, "daily": [{"dt": .., "sunrise": .., "sunset": .., "temp": {"day": ..,
 * "min": .., "max": .., "night": .., "eve": .., "morn": ..}, "pop": .., "weather": [..]}, ..]}, ..],
 * the days as the app reads them (DailyWeatherDataPoint), temperatures in degrees Celsius.
 */
public final class WeatherServer {
    private static final double NEAR = 0.1;

    private final JSONArray places;
    private HttpServer server;

    public WeatherServer(File forecast) throws IOException, JSONException {
        places = new JSONArray(new String(Files.readAllBytes(forecast.toPath()), StandardCharsets.UTF_8));
    }

    /** Starts on a free port of this machine; gives the address to set as the weather server's. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/forecast/daily", this::answer);
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status;
        String body;
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            JSONObject place = nearest(lat, lon);
            if (place == null) {
                status = 404;
                body = "{\"message\":\"no forecast for this place\"}";
            } else {
                status = 200;
                body = new JSONObject().put("lat", lat).put("lon", lon).put("daily", place.getJSONArray("daily")).toString();
            }
        } catch (RuntimeException | JSONException e) {
            status = 400;
            body = "{\"message\":\"lat and lon expected\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject nearest(double lat, double lon) throws JSONException {
        JSONObject found = null;
        double best = NEAR;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double distance = Math.max(Math.abs(place.getDouble("lat") - lat), Math.abs(place.getDouble("lon") - lon));
            if (distance <= best) {
                best = distance;
                found = place;
            }
        }
        return found;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
