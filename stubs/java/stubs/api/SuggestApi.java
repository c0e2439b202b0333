// Part of the job site's API stand-in (see ApiServer): search suggestions drawn from the jobs of
// stubs/data/site.json for the site asked: the popular keywords (the job titles listed most often)
// and the keyword and location suggestions that start with a typed term.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class SuggestApi {
    private static final int POPULAR_COUNT = 8;

    private final JsonArray jobs;

    SuggestApi(JsonArray jobs) {
        this.jobs = jobs;
    }

    /** GET keywords/popular?siteId= */
    JsonObject popularKeywords(Map<String, String> query) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject job : siteJobs(query.get("siteId"))) {
            counts.merge(job.get("title").getAsString(), 1, Integer::sum);
        }
        List<String> popular = counts.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()))
                .limit(POPULAR_COUNT).map(Map.Entry::getKey).collect(Collectors.toList());
        JsonObject attributes = new JsonObject();
        attributes.add("keywords", strings(popular));
        return ApiServer.envelope(null, "PopularKeywords", attributes);
    }

    /** GET autocomplete/{keyword|location}?siteId=&term=&count= */
    JsonObject autocomplete(String type, Map<String, String> query) {
        String field = switch (type) {
            case "keyword" -> "title";
            case "location" -> "location";
            default -> throw new IllegalArgumentException("no autocomplete for " + type);
        };
        String term = query.getOrDefault("term", "").trim().toLowerCase();
        int count = Integer.parseInt(query.getOrDefault("count", "10"));
        List<String> candidates = siteJobs(query.get("siteId")).stream()
                .map(job -> job.get(field).getAsString())
                .filter(value -> !term.isEmpty() && ApiServer.words(value).stream().anyMatch(word -> word.startsWith(term)))
                .distinct().sorted().limit(count).collect(Collectors.toList());
        JsonObject attributes = new JsonObject();
        attributes.addProperty("term", query.getOrDefault("term", ""));
        attributes.add("candidates", strings(candidates));
        return ApiServer.envelope(null, "Autocomplete", attributes);
    }

    private List<JsonObject> siteJobs(String siteId) {
        String site = siteId == null ? "" : siteId.replaceFirst("^jse-", "");
        return jobs.asList().stream().map(JsonElement::getAsJsonObject)
                .filter(job -> site.isEmpty() || job.get("site").getAsString().equalsIgnoreCase(site))
                .collect(Collectors.toList());
    }

    private static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }
}
