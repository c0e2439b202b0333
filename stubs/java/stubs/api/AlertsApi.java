// Part of the job site's API stand-in (see ApiServer): each user's saved searches (job alerts),
// kept per user as the app saves, lists, updates and deletes them.
package stubs.api;

import com.google.gson.JsonArray;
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

    /** Takes off the user's saved search [alertId], as a delete from elsewhere would. */
    public boolean remove(String userId, String alertId) {
        return alerts.getOrDefault(userId, List.of()).removeIf(alert -> alert.get("id").getAsString().equals(alertId));
    }

    /** Forgets a deleted user's saved searches. */
    void deleteUser(String userId) {
        alerts.remove(userId);
    }

    /** Handles users/{id}/alerts (list of a site, create) and users/{id}/alerts/{alertId} (update, delete). */
    boolean handle(HttpExchange exchange, String method, String[] parts, Map<String, String> query) throws IOException {
        if (!parts[0].equals("users") || parts.length < 3 || parts.length > 4 || !parts[2].equals("alerts")) {
            return false;
        }
        if (!users.containsKey(parts[1])) {
            ApiServer.send(exchange, 404, ApiServer.error("no user " + parts[1]));
            return true;
        }
        List<JsonObject> userAlerts = alerts.computeIfAbsent(parts[1], user -> new ArrayList<>());
        if (parts.length == 3 && method.equals("GET")) {
            JsonArray data = new JsonArray();
            for (JsonObject alert : userAlerts) {
                if (alert.get("siteId").getAsString().equals(query.getOrDefault("siteId", ""))) {
                    JsonObject attributes = alert.deepCopy();
                    attributes.remove("id");
                    data.add(ApiServer.envelope(alert.get("id").getAsString(), "Alert", attributes).get("data"));
                }
            }
            JsonObject body = new JsonObject();
            body.add("data", data);
            ApiServer.send(exchange, 200, body);
            return true;
        }
        if (parts.length == 4) {
            JsonObject alert = userAlerts.stream().filter(a -> a.get("id").getAsString().equals(parts[3])).findFirst().orElse(null);
            if (alert == null) {
                ApiServer.send(exchange, 404, ApiServer.error("no alert " + parts[3]));
            } else if (method.equals("DELETE")) {
                userAlerts.remove(alert);
                ApiServer.send(exchange, 204, null);
            } else if (method.equals("PUT")) {
                for (Map.Entry<String, com.google.gson.JsonElement> field : ApiServer.readBody(exchange).entrySet()) {
                    alert.add(field.getKey(), field.getValue());
                }
                ApiServer.send(exchange, 204, null);
            } else {
                return false;
            }
            return true;
        }
        if (!method.equals("POST")) {
            return false;
        }
        JsonObject alert = ApiServer.readBody(exchange);
        if (!alert.has("siteId") || alert.get("siteId").getAsString().isEmpty()) {
            throw new IllegalArgumentException("siteId is required");
        }
        // The same search (site, keywords, location and filters) is saved once per user
        for (JsonObject saved : userAlerts) {
            JsonObject other = saved.deepCopy();
            other.remove("id");
            other.remove("emailEnabled");
            JsonObject asked = alert.deepCopy();
            asked.remove("emailEnabled");
            if (other.equals(asked)) {
                ApiServer.send(exchange, 409, ApiServer.error("this search is already saved"));
                return true;
            }
        }
        String id = "alert-" + ++lastId;
        ApiServer.send(exchange, 201, ApiServer.envelope(id, "Alert", alert.deepCopy()));
        alert.addProperty("id", id);
        userAlerts.add(alert);
        return true;
    }
}
