// Part of the job site's API stand-in (see ApiServer): each user's reminders, computed from their
// saved jobs and applications: the latest job saved and the latest application that changed on
// the site, each until the user has seen it.
package stubs.api;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

public final class RemindersApi {
    private final MyJobsApi myJobs;
    private final JobStore jobs;
    private final Map<String, JsonObject> users;
    // By user, then by reminder id: when the user saw it
    private final Map<String, Map<String, Instant>> seen = new HashMap<>();

    RemindersApi(MyJobsApi myJobs, JobStore jobs, Map<String, JsonObject> users) {
        this.myJobs = myJobs;
        this.jobs = jobs;
        this.users = users;
    }

    /** Handles users/{id}/reminders (read) and users/{id}/reminders/{reminderId} (delete: seen). */
    boolean handle(HttpExchange exchange, String method, String[] parts, Map<String, String> query) throws IOException {
        if (!parts[0].equals("users") || parts.length < 3 || !parts[2].equals("reminders")) {
            return false;
        }
        String userId = parts[1];
        if (!users.containsKey(userId)) {
            ApiServer.send(exchange, 404, ApiServer.error("no user " + userId));
        } else if (parts.length == 3 && method.equals("GET")) {
            String site = query.getOrDefault("siteId", "");
            String saved = latest(userId, "saved-", myJobs.saved(userId), site);
            Map<String, Instant> changed = new HashMap<>();
            myJobs.applications(userId).forEach((jobId, application) ->
                    changed.put(jobId, Instant.parse(application.get("updatedAt").getAsString())));
            String applied = latest(userId, "applied-", changed, site);
            JsonObject meta = new JsonObject();
            meta.addProperty("count", (saved.isEmpty() ? 0 : 1) + (applied.isEmpty() ? 0 : 1));
            meta.addProperty("lastId", saved);
            meta.addProperty("lastAppliedJobId", applied);
            JsonObject body = new JsonObject();
            body.add("meta", meta);
            ApiServer.send(exchange, 200, body);
        } else if (parts.length == 4 && method.equals("DELETE")) {
            if (!parts[3].startsWith("saved-") && !parts[3].startsWith("applied-")) {
                ApiServer.send(exchange, 404, ApiServer.error("no reminder " + parts[3]));
            } else {
                seen.computeIfAbsent(userId, id -> new HashMap<>()).put(parts[3], Instant.now());
                ApiServer.send(exchange, 204, null);
            }
        } else {
            return false;
        }
        return true;
    }

    /** The reminder of the latest job of the site among [times], or "" when the user saw it. */
    private String latest(String userId, String prefix, Map<String, Instant> times, String siteId) {
        String site = siteId.replaceFirst("^jse-", "");
        String latestId = null;
        for (Map.Entry<String, Instant> entry : times.entrySet()) {
            boolean onSite = site.isEmpty() || JobStore.text(jobs.find(entry.getKey()), "site").equalsIgnoreCase(site);
            if (onSite && (latestId == null || entry.getValue().isAfter(times.get(latestId)))) {
                latestId = entry.getKey();
            }
        }
        if (latestId == null) {
            return "";
        }
        Instant seenAt = seen.getOrDefault(userId, Map.of()).get(prefix + latestId);
        return seenAt != null && !seenAt.isBefore(times.get(latestId)) ? "" : prefix + latestId;
    }
}
