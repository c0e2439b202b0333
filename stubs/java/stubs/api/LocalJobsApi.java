// Part of the job site's API stand-in (see ApiServer): local jobs, the categories of a site's jobs
// with how many each has, and the newest jobs of some categories in a location.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class LocalJobsApi {
    private final JobStore jobs;

    LocalJobsApi(JobStore jobs) {
        this.jobs = jobs;
    }

    /** Handles GET local_jobs/categories?siteId= and local_jobs/matches?siteId=&location=&categories=a,b. */
    boolean handle(HttpExchange exchange, String method, String[] parts, Map<String, String> query) throws IOException {
        if (!method.equals("GET") || parts.length != 2 || !parts[0].equals("local_jobs")) {
            return false;
        }
        String site = query.getOrDefault("siteId", "").replaceFirst("^jse-", "");
        List<JsonObject> siteJobs = jobs.all().stream()
                .filter(job -> site.isEmpty() || JobStore.text(job, "site").equalsIgnoreCase(site)).toList();
        JsonArray data = new JsonArray();
        if (parts[1].equals("categories")) {
            Map<String, Integer> counts = new TreeMap<>();
            siteJobs.forEach(job -> counts.merge(JobStore.text(job, "category"), 1, Integer::sum));
            counts.forEach((name, count) -> {
                JsonObject attributes = new JsonObject();
                attributes.addProperty("name", name);
                attributes.addProperty("count", count);
                JsonObject datum = new JsonObject();
                datum.addProperty("id", name);
                datum.addProperty("type", "Category");
                datum.add("attributes", attributes);
                data.add(datum);
            });
        } else if (parts[1].equals("matches")) {
            String location = query.getOrDefault("location", "").trim().toLowerCase();
            List<String> categories = List.of(query.getOrDefault("categories", "").split(","));
            if (location.isEmpty()) {
                throw new IllegalArgumentException("location is required");
            }
            siteJobs.stream()
                    .filter(job -> JobStore.text(job, "location").toLowerCase().contains(location)
                            && categories.contains(JobStore.text(job, "category")))
                    .sorted(Comparator.comparing((JsonObject job) -> JobStore.text(job, "listedAt")).reversed())
                    .forEach(job -> data.add(JobStore.datum(job)));
        } else {
            return false;
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        ApiServer.send(exchange, 200, body);
        return true;
    }
}
