// Part of the job site's API stand-in (see ApiServer): each user's saved searches (job alerts),
// kept per user as the app saves them.
package stubs.api;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AlertsApi {
    private final Map<String, JsonObject> users;
    private final Map<String, List<JsonObject>> alerts = new HashMap<>();
    private int lastId;

    AlertsApi(Map<String, JsonObject> users) {
        this.users = users;
    }

    /** The user's saved searches, each with its id, in the order saved. */
    public List<JsonObject> alerts(String userId) {
        return List.copyOf(alerts.getOrDefault(userId, List.of()));
    }

    /** Handles users/{id}/alerts. */
    boolean handle(HttpExchange exchange, String method, String[] parts) throws IOException {
        if (!parts[0].equals("users") || parts.length != 3 || !parts[2].equals("alerts") || !method.equals("POST")) {
            return false;
        }
        if (!users.containsKey(parts[1])) {
            ApiServer.send(exchange, 404, ApiServer.error("no user " + parts[1]));
            return true;
        }
        JsonObject alert = ApiServer.readBody(exchange);
        if (!alert.has("siteId") || alert.get("siteId").getAsString().isEmpty()) {
            throw new IllegalArgumentException("siteId is required");
        }
        String id = "alert-" + ++lastId;
        ApiServer.send(exchange, 201, ApiServer.envelope(id, "Alert", alert.deepCopy()));
        alert.addProperty("id", id);
        alerts.computeIfAbsent(parts[1], user -> new ArrayList<>()).add(alert);
        return true;
    }
}
