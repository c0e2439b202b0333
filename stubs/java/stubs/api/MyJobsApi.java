// Part of the job site's API stand-in (see ApiServer): each user's saved jobs and applications,
// kept per user as the app saves, unsaves and applies.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public final class MyJobsApi {
    private final JobStore jobs;
    private final Map<String, JsonObject> users;
    private final Predicate<String> hasProfile;
    private final Function<String, List<String>> roleNames;
    // By user, then by job id, in the order saved or applied
    private final Map<String, Map<String, Instant>> saved = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> applications = new HashMap<>();

    MyJobsApi(JobStore jobs, Map<String, JsonObject> users, Predicate<String> hasProfile, Function<String, List<String>> roleNames) {
        this.jobs = jobs;
        this.users = users;
        this.hasProfile = hasProfile;
        this.roleNames = roleNames;
    }

    public boolean isSaved(String userId, String jobId) {
        return saved.getOrDefault(userId, Map.of()).containsKey(jobId);
    }

    public boolean isApplied(String userId, String jobId) {
        return applications.getOrDefault(userId, Map.of()).containsKey(jobId);
    }

    /** When the user saved each of their saved jobs, by job id. */
    public Map<String, Instant> saved(String userId) {
        return Map.copyOf(saved.getOrDefault(userId, Map.of()));
    }

    /** Applications made before the server started, as the data file lists them. */
    void seed(JsonArray seeded) {
        for (com.google.gson.JsonElement element : seeded) {
            JsonObject application = element.getAsJsonObject().deepCopy();
            String userId = application.remove("userId").getAsString();
            applications.computeIfAbsent(userId, id -> new LinkedHashMap<>()).put(application.get("jobId").getAsString(), application);
        }
    }

    /** The user's applications by job id, each with its status, site and source. */
    public Map<String, JsonObject> applications(String userId) {
        return Map.copyOf(applications.getOrDefault(userId, Map.of()));
    }

    /** Forgets a deleted user's saved jobs and applications. */
    void deleteUser(String userId) {
        saved.remove(userId);
        applications.remove(userId);
    }

    /**
     * Handles users/{id}/saved_jobs[/{jobId}], users/{id}/applications and users/{id}/matching_jobs (the
     * jobs of the profile's roles, paged by limit and page).
     */
    boolean handle(HttpExchange exchange, String method, String[] parts, Map<String, String> query) throws IOException {
        if (!parts[0].equals("users") || parts.length < 3 || !List.of("saved_jobs", "applications", "matching_jobs").contains(parts[2])) {
            return false;
        }
        String userId = parts[1];
        if (!users.containsKey(userId)) {
            ApiServer.send(exchange, 404, ApiServer.error("no user " + userId));
            return true;
        }
        String siteId = query.getOrDefault("siteId", "");
        if (parts[2].equals("saved_jobs") && parts.length == 3 && method.equals("GET")) {
            List<String> ids = new ArrayList<>(saved.getOrDefault(userId, Map.of()).keySet());
            java.util.Collections.reverse(ids);
            ApiServer.send(exchange, 200, list(ids, siteId, Integer.MAX_VALUE, id -> JobStore.datum(jobs.find(id))));
        } else if (parts[2].equals("saved_jobs") && parts.length == 4) {
            if (jobs.find(parts[3]) == null) {
                ApiServer.send(exchange, 404, ApiServer.error("no job " + parts[3]));
                return true;
            }
            Map<String, Instant> userSaved = saved.computeIfAbsent(userId, id -> new LinkedHashMap<>());
            if (method.equals("PUT")) {
                userSaved.putIfAbsent(parts[3], Instant.now());
            } else if (method.equals("DELETE")) {
                userSaved.remove(parts[3]);
            } else {
                return false;
            }
            ApiServer.send(exchange, 204, null);
        } else if (parts[2].equals("matching_jobs") && parts.length == 3 && method.equals("GET")) {
            int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
            int page = Integer.parseInt(query.getOrDefault("page", "1"));
            String site = siteId.replaceFirst("^jse-", "");
            // Jobs whose title names a role of the user's profile; any job when the profile has none
            List<String> roles = roleNames.apply(userId).stream().map(String::toLowerCase).toList();
            List<String> ids = jobs.all().stream()
                    .filter(job -> roles.isEmpty() || roles.stream().anyMatch(JobStore.text(job, "title").toLowerCase()::contains))
                    .filter(job -> site.isEmpty() || JobStore.text(job, "site").equalsIgnoreCase(site))
                    .filter(job -> !isApplied(userId, job.get("id").getAsString()))
                    .sorted((a, b) -> JobStore.text(b, "listedAt").compareTo(JobStore.text(a, "listedAt")))
                    .map(job -> job.get("id").getAsString())
                    .skip((long) (page - 1) * limit)
                    .toList();
            ApiServer.send(exchange, 200, list(ids, siteId, limit, id -> JobStore.datum(jobs.find(id))));
        } else if (parts[2].equals("applications") && parts.length == 3 && method.equals("GET")) {
            List<String> ids = new ArrayList<>(applications.getOrDefault(userId, Map.of()).keySet());
            java.util.Collections.reverse(ids);
            ApiServer.send(exchange, 200, list(ids, siteId, Integer.MAX_VALUE, id -> application(id, applications.get(userId).get(id))));
        } else if (parts[2].equals("applications") && parts.length == 3 && method.equals("POST")) {
            apply(exchange, userId, ApiServer.readBody(exchange));
        } else {
            return false;
        }
        return true;
    }

    /** Refused for an unknown job, without a profile, or when the user applied already. */
    private void apply(HttpExchange exchange, String userId, JsonObject request) throws IOException {
        String jobId = request.has("jobId") ? request.get("jobId").getAsString() : "";
        if (jobs.find(jobId) == null) {
            ApiServer.send(exchange, 404, ApiServer.error("no job " + jobId));
        } else if (!hasProfile.test(userId)) {
            ApiServer.send(exchange, 422, ApiServer.error("a profile is needed to apply"));
        } else if (isApplied(userId, jobId)) {
            ApiServer.send(exchange, 409, ApiServer.error("already applied for " + jobId));
        } else {
            String now = Instant.now().toString();
            JsonObject stored = request.deepCopy();
            stored.addProperty("status", "Submitted");
            // A job that asks for a video answer waits for it from the applicant
            if (jobs.find(jobId).has("videoScreening")) {
                stored.addProperty("stage", "NotStarted");
            }
            stored.addProperty("createdAt", now);
            stored.addProperty("updatedAt", now);
            applications.computeIfAbsent(userId, id -> new LinkedHashMap<>()).put(jobId, stored);
            ApiServer.send(exchange, 201, list(List.of(jobId), "", 1, id -> application(id, stored)));
        }
    }

    private JsonObject application(String jobId, JsonObject stored) {
        JsonObject attributes = new JsonObject();
        for (String field : new String[] {"status", "createdAt", "updatedAt"}) {
            attributes.add(field, stored.get(field));
        }
        attributes.add("job", JobStore.datum(jobs.find(jobId)).get("attributes"));
        attributes.add("stage", stored.get("stage"));
        attributes.addProperty("actionRequired", jobs.find(jobId).has("videoScreening"));
        JsonObject datum = new JsonObject();
        datum.addProperty("id", jobId);
        datum.addProperty("type", "Application");
        datum.add("attributes", attributes);
        return datum;
    }

    /** Up to [limit] jobs of the ids on the site (all sites when none is given), as the given data. */
    private JsonObject list(List<String> ids, String siteId, int limit, java.util.function.Function<String, JsonObject> datum) {
        String site = siteId.replaceFirst("^jse-", "");
        JsonArray data = new JsonArray();
        for (String id : ids) {
            if (data.size() < limit && (site.isEmpty() || JobStore.text(jobs.find(id), "site").equalsIgnoreCase(site))) {
                data.add(datum.apply(id));
            }
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        return body;
    }
}
