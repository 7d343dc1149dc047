// Stand-in for the servers this app talks to and that cannot be had here: the app's backend
// (token refresh, note upload) and Google's reverse-geocoding endpoint. It runs on this machine.
//   POST /auth/refresh     {"refresh_token": ...}  -> a new access token
//   POST /notes            (Authorization: <type> <token>) -> keeps the note, answers {"value": id}
//   GET  /maps/api/geocode/json?latlng=LAT,LNG       -> the places of its places file, nearest first
// Start it: mvn -B -ntp -q compile exec:java -Dexec.mainClass=standin.LocalBackend -Dexec.args="[port] [places.json]"
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalBackend {
    private final HttpServer server;
    private final JsonArray places;
    private final Set<String> validTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonObject> notes = new ConcurrentHashMap<>();

    /** places: Google geocode results, each with geometry.location. */
    public LocalBackend(int port, JsonArray places) throws IOException {
        this.places = places;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/auth/refresh", this::refresh);
        server.createContext("/notes", this::createNote);
        server.createContext("/maps/api/geocode/json", this::geocode);
    }

    public static LocalBackend withPlacesFile(int port, Path placesFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(placesFile)) {
            return new LocalBackend(port, JsonParser.parseReader(reader).getAsJsonArray());
        }
    }

    public LocalBackend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address, ending in a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The notes it keeps, by id. */
    public Map<String, JsonObject> notes() {
        return notes;
    }

    private void refresh(HttpExchange exchange) throws IOException {
        JsonObject body = readBody(exchange);
        JsonElement refreshToken = body == null ? null : body.get("refresh_token");
        if (!"POST".equals(exchange.getRequestMethod()) || refreshToken == null || refreshToken.isJsonNull()
                || refreshToken.getAsString().isBlank()) {
            answer(exchange, 401, error("a refresh token is required"));
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        validTokens.add(accessToken);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", accessToken);
        token.addProperty("token_type", "Bearer");
        token.addProperty("expires_in", 3600);
        token.addProperty("refresh_token", refreshToken.getAsString());
        answer(exchange, 200, token);
    }

    private void createNote(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String[] parts = authorization == null ? new String[0] : authorization.trim().split("\\s+");
        if (parts.length != 2 || !validTokens.contains(parts[1])) {
            answer(exchange, 401, error("unauthorized"));
            return;
        }
        JsonObject note = readBody(exchange);
        if (!"POST".equals(exchange.getRequestMethod()) || note == null) {
            answer(exchange, 400, error("a note is required"));
            return;
        }
        String id = note.has("guid") ? note.get("guid").getAsString() : UUID.randomUUID().toString();
        notes.put(id, note);
        JsonObject created = new JsonObject();
        created.addProperty("value", id);
        answer(exchange, 201, created);
    }

    /**
     * The key and all parameters but latlng are ignored; Google's endpoint refuses a request
     * without a valid key.
     */
    private void geocode(HttpExchange exchange) throws IOException {
        String latlng = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals("latlng")) {
                latlng = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        String[] point = latlng == null ? new String[0] : latlng.split(",");
        if (point.length != 2) {
            // Google reports a missing latlng as status INVALID_REQUEST in its usual body; here
            // the answer is a 400 with only an error field.
            answer(exchange, 400, error("latlng is required"));
            return;
        }
        double lat = Double.parseDouble(point[0].trim());
        double lng = Double.parseDouble(point[1].trim());
        List<JsonObject> sorted = new ArrayList<>();
        places.forEach(place -> sorted.add(place.getAsJsonObject()));
        // Every place in the file is returned, however far away, nearest first; Google returns
        // only addresses at or near the point.
        sorted.sort(Comparator.comparingDouble(place -> distanceMeters(lat, lng, place)));
        JsonArray results = new JsonArray();
        sorted.forEach(results::add);
        JsonObject response = new JsonObject();
        response.add("results", results);
        response.addProperty("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        answer(exchange, 200, response);
    }

    private static double distanceMeters(double lat, double lng, JsonObject place) {
        JsonObject location = place.getAsJsonObject("geometry").getAsJsonObject("location");
        double lat2 = location.get("lat").getAsDouble();
        double lng2 = location.get("lng").getAsDouble();
        double dLat = Math.toRadians(lat2 - lat);
        double dLng = Math.toRadians(lng2 - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(a));
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(reader);
            return body.isJsonObject() ? body.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        LocalBackend backend = args.length > 1
                ? withPlacesFile(port, Paths.get(args[1]))
                : new LocalBackend(port, new JsonArray());
        backend.start();
        System.out.println("local backend at " + backend.baseUrl());
    }
}
