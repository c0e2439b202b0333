// Part of the job site's API stand-in (see ApiServer): the jobs of stubs/data/site.json, searched,
// sorted and paged as the app's search calls ask.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class JobStore {
    private static final int PAGE_SIZE = 20;
    private static final String[] RETURNED = {"title", "company", "location", "abstract", "salary", "jobType", "listedAt", "externalUrl"};

    private final List<JsonObject> jobs = new ArrayList<>();

    JobStore(JsonArray jobs) {
        for (JsonElement job : jobs) {
            this.jobs.add(job.getAsJsonObject());
        }
    }

    long count(String keywords) {
        return jobs.stream().filter(job -> matchesKeywords(job, keywords, false)).count();
    }

    JsonObject search(Map<String, String> query, String selfUrl) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject job : jobs) {
            if (matches(job, query)) {
                found.add(job);
            }
        }
        if ("date".equals(query.get("sort"))) {
            found.sort(Comparator.comparing((JsonObject job) -> listedAt(job)).reversed());
        } else {
            List<String> words = ApiServer.words(query.get("keywords"));
            found.sort(Comparator.comparingInt((JsonObject job) -> hits(job, words)).reversed());
        }
        int page = parseInt(query.get("page"), 1);
        if (page < 1) {
            throw new IllegalArgumentException("page starts at 1");
        }
        int from = Math.min((page - 1) * PAGE_SIZE, found.size());
        int to = Math.min(from + PAGE_SIZE, found.size());

        JsonArray data = new JsonArray();
        for (JsonObject job : found.subList(from, to)) {
            data.add(datum(job));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("totalCount", found.size());
        meta.addProperty("page", page);
        meta.addProperty("pageSize", PAGE_SIZE);
        Long lastAccess = parseLong(query.get("lastAccess"));
        meta.add("facets", facets(query));
        meta.addProperty("newCount", lastAccess == null ? 0 : found.stream().filter(job -> listedAt(job).getEpochSecond() > lastAccess).count());
        JsonObject links = new JsonObject();
        links.addProperty("self", pageUrl(selfUrl, query, page));
        links.addProperty("next", to < found.size() ? pageUrl(selfUrl, query, page + 1) : null);
        links.addProperty("prev", page > 1 ? pageUrl(selfUrl, query, page - 1) : null);

        JsonObject body = new JsonObject();
        body.add("data", data);
        body.add("meta", meta);
        body.add("links", links);
        return body;
    }

    /**
     * The filter options of a search, each counted over the jobs the search finds with every other
     * filter kept and its own left out; the option the search ran with is selected. Distance has no
     * job data to count (the jobs carry no coordinates), so its radii are the fixed choices.
     */
    private JsonObject facets(Map<String, String> query) {
        JsonObject facets = new JsonObject();
        Map<String, String> anyType = without(query, "jobType");
        List<String> types = jobs.stream().filter(job -> matches(job, anyType)).map(job -> text(job, "jobType"))
                .filter(type -> !type.isEmpty()).distinct().sorted().toList();
        JsonArray jobTypes = facetList(query, "jobType", "Any job type", "");
        for (String type : types) {
            long count = jobs.stream().filter(job -> matches(job, anyType) && text(job, "jobType").equals(type)).count();
            jobTypes.add(facet(type + " (" + count + ")", type, type.equalsIgnoreCase(query.getOrDefault("jobType", ""))));
        }
        facets.add("jobType", jobTypes);

        Map<String, String> anySalary = without(query, "salaryMin");
        List<Long> minimums = jobs.stream().filter(job -> matches(job, anySalary) && job.has("salaryMin"))
                .map(job -> job.get("salaryMin").getAsLong() / 1000 * 1000).distinct().sorted().toList();
        JsonArray salaries = facetList(query, "salaryMin", "Any salary", "");
        for (Long minimum : minimums) {
            salaries.add(facet(String.format("%,d+", minimum), String.valueOf(minimum), String.valueOf(minimum).equals(query.get("salaryMin"))));
        }
        facets.add("salary", salaries);

        Map<String, String> anyDate = without(query, "date");
        JsonArray dates = facetList(query, "date", "Any time", "");
        for (int days : new int[] {1, 3, 7, 14, 30}) {
            Map<String, String> within = new LinkedHashMap<>(anyDate);
            within.put("date", String.valueOf(days));
            long count = jobs.stream().filter(job -> matches(job, within)).count();
            dates.add(facet("Last " + days + (days == 1 ? " day" : " days") + " (" + count + ")", String.valueOf(days),
                    String.valueOf(days).equals(query.get("date"))));
        }
        facets.add("date", dates);

        JsonArray sorts = facetList(query, "sort", "Relevance", "");
        sorts.add(facet("Date", "date", "date".equals(query.get("sort"))));
        facets.add("sort", sorts);

        JsonArray distances = new JsonArray();
        for (int km : new int[] {5, 10, 25, 50, 100}) {
            distances.add(facet(km + " km", String.valueOf(km), String.valueOf(km).equals(query.get("distance"))));
        }
        facets.add("distance", distances);
        return facets;
    }

    /** A facet list starting with the option that leaves the filter unset. */
    private static JsonArray facetList(Map<String, String> query, String param, String anyLabel, String anyValue) {
        JsonArray list = new JsonArray();
        String value = query.get(param);
        list.add(facet(anyLabel, anyValue, value == null || value.isEmpty()));
        return list;
    }

    private static JsonObject facet(String label, String value, boolean selected) {
        JsonObject facet = new JsonObject();
        facet.addProperty("label", label);
        facet.addProperty("value", value);
        facet.addProperty("selected", selected);
        return facet;
    }

    private static Map<String, String> without(Map<String, String> query, String param) {
        Map<String, String> rest = new LinkedHashMap<>(query);
        rest.remove(param);
        return rest;
    }

    /**
     * POST search/batch_count: for each query (keywords, location, site, newSince in epoch seconds),
     * the number of jobs it finds that were listed after newSince, or all of them without it.
     */
    JsonObject batchCount(JsonObject body) {
        JsonArray counts = new JsonArray();
        for (JsonElement element : body.getAsJsonObject("data").getAsJsonObject("attributes").getAsJsonArray("queries")) {
            JsonObject asked = element.getAsJsonObject();
            Map<String, String> query = new LinkedHashMap<>();
            for (String field : new String[] {"keywords", "location", "siteId"}) {
                if (asked.has(field) && !asked.get(field).isJsonNull()) {
                    query.put(field, asked.get(field).getAsString());
                }
            }
            Long newSince = asked.has("newSince") && !asked.get("newSince").isJsonNull() ? asked.get("newSince").getAsLong() : null;
            long count = jobs.stream().filter(job -> matches(job, query))
                    .filter(job -> newSince == null || listedAt(job).getEpochSecond() > newSince).count();
            JsonObject result = new JsonObject();
            result.addProperty("keywords", query.getOrDefault("keywords", ""));
            result.addProperty("location", query.getOrDefault("location", ""));
            result.addProperty("count", count);
            counts.add(result);
        }
        JsonObject attributes = new JsonObject();
        attributes.add("counts", counts);
        return ApiServer.envelope(null, "BatchNewCount", attributes);
    }

    /** The job of this id, or null. */
    JsonObject find(String id) {
        return jobs.stream().filter(job -> job.get("id").getAsString().equals(id)).findFirst().orElse(null);
    }

    List<JsonObject> all() {
        return jobs;
    }

    /** A job as the search results give it. */
    static JsonObject datum(JsonObject job) {
        JsonObject attributes = new JsonObject();
        for (String field : RETURNED) {
            if (job.has(field)) {
                attributes.add(field, job.get(field));
            }
        }
        JsonObject datum = new JsonObject();
        datum.addProperty("id", job.get("id").getAsString());
        datum.addProperty("type", "Job");
        datum.add("attributes", attributes);
        return datum;
    }

    private boolean matches(JsonObject job, Map<String, String> query) {
        String siteId = query.get("siteId");
        if (siteId != null && !siteId.isEmpty() && !text(job, "site").equalsIgnoreCase(siteId.replaceFirst("^jse-", ""))) {
            return false;
        }
        if (!matchesKeywords(job, query.get("keywords"), "true".equals(query.get("exactMatch")))) {
            return false;
        }
        String location = query.get("location");
        if (location != null && !location.isBlank() && !text(job, "location").toLowerCase().contains(location.trim().toLowerCase())) {
            return false;
        }
        for (String field : new String[] {"category", "jobType", "workType"}) {
            String wanted = query.get(field);
            if (wanted != null && !wanted.isEmpty() && !text(job, field).equalsIgnoreCase(wanted)) {
                return false;
            }
        }
        Long salaryMin = parseLong(query.get("salaryMin"));
        if (salaryMin != null && (!job.has("salaryMax") || job.get("salaryMax").getAsLong() < salaryMin)) {
            return false;
        }
        if ("true".equals(query.get("remoteOnly")) && !(job.has("remote") && job.get("remote").getAsBoolean())) {
            return false;
        }
        Long days = parseLong(query.get("date"));
        if (days != null && listedAt(job).isBefore(Instant.now().minus(Duration.ofDays(days)))) {
            return false;
        }
        Long newSince = parseLong(query.get("newSince"));
        return !("true".equals(query.get("newJobsOnly")) && newSince != null && listedAt(job).getEpochSecond() <= newSince);
    }

    private static boolean matchesKeywords(JsonObject job, String keywords, boolean exact) {
        if (keywords == null || keywords.isBlank()) {
            return true;
        }
        if (exact) {
            return text(job, "title").toLowerCase().contains(keywords.trim().toLowerCase());
        }
        return hits(job, ApiServer.words(keywords)) == ApiServer.words(keywords).size();
    }

    private static int hits(JsonObject job, List<String> words) {
        String haystack = (text(job, "title") + " " + text(job, "company") + " " + text(job, "abstract")).toLowerCase();
        int hits = 0;
        for (String word : words) {
            if (haystack.contains(word)) {
                hits++;
            }
        }
        return hits;
    }

    private static String pageUrl(String selfUrl, Map<String, String> query, int page) {
        Map<String, String> params = new LinkedHashMap<>(query);
        params.put("page", String.valueOf(page));
        StringBuilder url = new StringBuilder(selfUrl);
        char separator = '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append(separator).append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
            separator = '&';
        }
        return url.toString();
    }

    private static Instant listedAt(JsonObject job) {
        return Instant.parse(job.get("listedAt").getAsString());
    }

    static String text(JsonObject job, String field) {
        return job.has(field) && !job.get(field).isJsonNull() ? job.get(field).getAsString() : "";
    }

    private static int parseInt(String value, int fallback) {
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static Long parseLong(String value) {
        return value == null || value.isEmpty() ? null : Long.parseLong(value);
    }
}
