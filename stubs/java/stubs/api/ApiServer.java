// Stand-in for the job site's API, which can't be had here: a small HTTP server on loopback that
// keeps jobs, users and the site settings from stubs/data/site.json and answers the app's calls
// from them (version check, geoip, users, job search with paging, job counts); JobDetailApi,
// MyJobsApi, AlertsApi, RemindersApi, AuthApi (sign-in), SuggestApi (search suggestions), VideoApi
// (video answers) and LocalJobsApi (local jobs) answer their areas' calls.
package stubs.api;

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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ApiServer {
    private static final String PREFIX = "/v1/";

    private final HttpServer server;
    private final JsonObject site;
    private final JobStore jobs;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** The signed-in sessions: each access token and its user. */
    private final Map<String, String> tokens = new java.util.HashMap<>();
    private final ProfileApi profiles;
    private final LocationApi places;
    private final AuthApi auth;
    private final SuggestApi suggest;
    private final MyJobsApi myJobs;
    private final JobDetailApi jobDetail;
    private final AlertsApi alerts;
    private final RemindersApi reminders;
    private final VideoApi video;
    private final LocalJobsApi localJobs;

    private ApiServer(JsonObject site) throws IOException {
        this.site = site;
        this.jobs = new JobStore(site.getAsJsonArray("jobs"));
        for (JsonElement user : site.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("id").getAsString(), user.getAsJsonObject());
        }
        profiles = new ProfileApi(load("/profiles.json"), tokens);
        places = new LocationApi(load("/places.json").getAsJsonArray("places"));
        auth = new AuthApi(site.getAsJsonArray("accounts"), users, this::issueToken);
        suggest = new SuggestApi(site.getAsJsonArray("jobs"));
        myJobs = new MyJobsApi(jobs, users, profiles::hasProfile, profiles::roleNames);
        jobDetail = new JobDetailApi(jobs, myJobs);
        alerts = new AlertsApi(users);
        reminders = new RemindersApi(myJobs, jobs, users);
        myJobs.seed(site.has("applications") ? site.getAsJsonArray("applications") : new JsonArray());
        video = new VideoApi(myJobs);
        localJobs = new LocalJobsApi(jobs);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port with the data shipped in stubs/data/site.json. */
    public static ApiServer start() throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                ApiServer.class.getResourceAsStream("/site.json"), StandardCharsets.UTF_8)) {
            ApiServer api = new ApiServer(JsonParser.parseReader(reader).getAsJsonObject());
            api.server.start();
            return api;
        }
    }

    /** The base URL the app's API setting takes, ending in a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    /** The base URL of the location service's stand-in (LocationApi), ending in a slash. */
    public String locationUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + LocationApi.PREFIX;
    }

    /** Starts a session for the user: the access token the profile calls then take. */
    public synchronized String issueToken(String userId) {
        String token = java.util.UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    private static JsonObject load(String resource) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(ApiServer.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public MyJobsApi myJobs() {
        return myJobs;
    }

    public JobDetailApi jobDetail() {
        return jobDetail;
    }

    public AlertsApi alerts() {
        return alerts;
    }

    public VideoApi video() {
        return video;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        if (places.handle(exchange, path, query)) {
            return;
        }
        if (!path.startsWith(PREFIX)) {
            send(exchange, 404, error("not found"));
            return;
        }
        // The app's gateway (BFF) answers as the API does
        String[] parts = path.substring(PREFIX.length()).replaceFirst("^bff/v2/", "").split("/");
        if (profiles.handle(exchange, method, parts)) {
            return;
        }
        try {
            if (auth.handle(exchange, method, parts)) {
                return;
            } else if (method.equals("GET") && parts[0].equals("compatibility_status")) {
                send(exchange, 200, versionStatus(query.get("version")));
            } else if (method.equals("GET") && parts[0].equals("geoip")) {
                // The settings stubs.geoipCountry and stubs.consentRequired replace the data file's country and
                // consent flag, so that a run can be found elsewhere and asked for consent.
                JsonObject geoip = site.getAsJsonObject("geoip").deepCopy();
                geoip.addProperty("country", System.getProperty("stubs.geoipCountry", geoip.get("country").getAsString()));
                String consent = System.getProperty("stubs.consentRequired");
                if (consent != null) geoip.addProperty("isGdprConsentRequired", Boolean.parseBoolean(consent));
                send(exchange, 200, envelope(null, "GeoIp", geoip));
            } else if (myJobs.handle(exchange, method, parts, query) || jobDetail.handle(exchange, method, parts, query)
                    || alerts.handle(exchange, method, parts, query) || reminders.handle(exchange, method, parts, query)
                    || video.handle(exchange, method, parts) || localJobs.handle(exchange, method, parts, query)) {
                return;
            } else if (parts[0].equals("users") && parts.length == 2) {
                handleUser(exchange, method, parts[1]);
            } else if (method.equals("GET") && parts[0].equals("search") && parts.length == 1) {
                send(exchange, 200, jobs.search(query, baseUrl() + "search"));
            } else if (method.equals("POST") && parts[0].equals("search") && parts.length == 2 && parts[1].equals("batch_count")) {
                send(exchange, 200, jobs.batchCount(readBody(exchange)));
            } else if (method.equals("GET") && parts[0].equals("search") && parts[1].equals("count")) {
                JsonObject count = new JsonObject();
                count.addProperty("count", jobs.count(query.get("query")));
                send(exchange, 200, envelope(null, "JobCount", count));
            } else if (method.equals("GET") && parts[0].equals("keywords") && parts.length == 2 && parts[1].equals("popular")) {
                send(exchange, 200, suggest.popularKeywords(query));
            } else if (method.equals("GET") && parts[0].equals("autocomplete") && parts.length == 2) {
                send(exchange, 200, suggest.autocomplete(parts[1], query));
            } else {
                send(exchange, 404, error("no route for " + method + " " + path));
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 400, error(e.getMessage()));
        }
    }

    private void handleUser(HttpExchange exchange, String method, String userId) throws IOException {
        JsonObject user = users.get(userId);
        if (user == null) {
            send(exchange, 404, error("no user " + userId));
        } else if (method.equals("GET")) {
            JsonObject attributes = user.deepCopy();
            attributes.remove("id");
            send(exchange, 200, envelope(userId, "User", attributes));
        } else if (method.equals("DELETE")) {
            users.remove(userId);
            profiles.deleteUser(userId);
            auth.deleteUser(userId);
            myJobs.deleteUser(userId);
            alerts.deleteUser(userId);
            send(exchange, 204, null);
        } else {
            send(exchange, 405, error("method not allowed"));
        }
    }

    private JsonObject versionStatus(String version) {
        if (version == null) {
            throw new IllegalArgumentException("version is required");
        }
        // The setting stubs.minimumVersion replaces the data file's, so that a run can refuse this version.
        String minimum = System.getProperty("stubs.minimumVersion", site.get("minimumVersion").getAsString());
        JsonObject status = new JsonObject();
        status.addProperty("status", compareVersions(version, minimum) >= 0 ? "supported" : "unsupported");
        status.addProperty("minimumVersion", minimum);
        return envelope(null, "CompatibilityStatus", status);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    static JsonObject envelope(String id, String type, JsonObject attributes) {
        JsonObject data = new JsonObject();
        if (id != null) {
            data.addProperty("id", id);
        }
        data.addProperty("type", type);
        data.add("attributes", attributes);
        JsonObject body = new JsonObject();
        body.add("data", data);
        return body;
    }

    static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("detail", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return body;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.put(key, value);
        }
        return query;
    }

    static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(reader);
            if (!body.isJsonObject()) {
                throw new IllegalArgumentException("a JSON object is required");
            }
            return body.getAsJsonObject();
        }
    }

    static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static List<String> words(String text) {
        return text == null || text.isBlank() ? List.of() : List.of(text.trim().toLowerCase().split("\\s+"));
    }
}
