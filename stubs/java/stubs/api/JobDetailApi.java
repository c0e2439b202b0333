// Part of the job site's API stand-in (see ApiServer): a job's detail with the signed-in user's
// params, salary suggestions computed from the site's job salaries, and the feedback on job ads
// and NPS answers it keeps.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class JobDetailApi {
    private static final Map<String, String> CURRENCIES = Map.of(
            "au", "AUD", "nz", "NZD", "sg", "SGD", "my", "MYR", "vn", "VND", "gb", "GBP");
    // The salary types of the app's salary suggestions, in their order there
    private static final List<String> SALARY_TYPES = List.of(
            "annual commission", "per year", "per month", "commission only", "per hour");

    private final JobStore jobs;
    private final MyJobsApi myJobs;
    private final List<JsonObject> jobFeedback = new ArrayList<>();
    private final List<JsonObject> npsResponses = new ArrayList<>();

    JobDetailApi(JobStore jobs, MyJobsApi myJobs) {
        this.jobs = jobs;
        this.myJobs = myJobs;
    }

    /** The feedback on job ads sent so far, each with its job id. */
    public List<JsonObject> jobFeedback() {
        return Collections.unmodifiableList(jobFeedback);
    }

    public List<JsonObject> npsResponses() {
        return Collections.unmodifiableList(npsResponses);
    }

    boolean handle(HttpExchange exchange, String method, String[] parts, Map<String, String> query) throws IOException {
        if (parts[0].equals("jobs") && parts.length >= 2) {
            JsonObject job = jobs.find(parts[1]);
            if (job == null) {
                ApiServer.send(exchange, 404, ApiServer.error("no job " + parts[1]));
            } else if (method.equals("GET") && parts.length == 2) {
                ApiServer.send(exchange, 200, detail(job, query.getOrDefault("userId", "")));
            } else if (method.equals("GET") && parts.length == 3 && parts[2].equals("related")) {
                ApiServer.send(exchange, 200, related(job, Integer.parseInt(query.getOrDefault("limit", "20"))));
            } else if (method.equals("POST") && parts.length == 3 && parts[2].equals("feedback")) {
                JsonObject feedback = ApiServer.readBody(exchange);
                feedback.addProperty("jobId", parts[1]);
                jobFeedback.add(feedback);
                ApiServer.send(exchange, 204, null);
            } else {
                return false;
            }
            return true;
        }
        if (method.equals("GET") && parts[0].equals("salary_suggestions")) {
            JsonObject suggestion = salarySuggestion(query.getOrDefault("query", ""), query.getOrDefault("siteId", ""));
            if (suggestion == null) {
                ApiServer.send(exchange, 404, ApiServer.error("too few salaries to suggest one"));
            } else {
                ApiServer.send(exchange, 200, ApiServer.envelope(null, "SalarySuggestion", suggestion));
            }
            return true;
        }
        if (method.equals("GET") && parts[0].equals("nps_responses")) {
            JsonObject count = new JsonObject();
            count.addProperty("count", npsResponses.stream()
                    .filter(answer -> query.getOrDefault("userId", "").equals(JobStore.text(answer, "userId"))
                            && query.getOrDefault("surveyId", "").equals(JobStore.text(answer, "surveyId")))
                    .count());
            ApiServer.send(exchange, 200, ApiServer.envelope(null, "NpsCount", count));
            return true;
        }
        if (method.equals("POST") && parts[0].equals("nps_responses")) {
            JsonObject answer = ApiServer.readBody(exchange);
            int score = answer.has("score") ? answer.get("score").getAsInt() : -1;
            if (score < 0 || score > 10) {
                throw new IllegalArgumentException("score must be 0 to 10");
            }
            npsResponses.add(answer);
            ApiServer.send(exchange, 204, null);
            return true;
        }
        return false;
    }

    private JsonObject detail(JsonObject job, String userId) {
        String id = job.get("id").getAsString();
        String site = JobStore.text(job, "site");
        JsonObject attributes = new JsonObject();
        attributes.addProperty("title", JobStore.text(job, "title"));
        attributes.addProperty("normalisedTitle", JobStore.text(job, "title"));
        attributes.add("employer", named(JobStore.text(job, "company")));
        attributes.add("advertiser", named(JobStore.text(job, "company")));
        JsonObject location = new JsonObject();
        location.addProperty("name", JobStore.text(job, "location"));
        location.addProperty("countryCode", site);
        attributes.add("location", location);
        attributes.addProperty("abstract", JobStore.text(job, "abstract"));
        attributes.addProperty("content", job.has("description") ? JobStore.text(job, "description") : JobStore.text(job, "abstract"));
        attributes.addProperty("formattedSalary", JobStore.text(job, "salary"));
        attributes.addProperty("listedDate", JobStore.text(job, "listedAt"));
        boolean quickApply = job.has("quickApply") && job.get("quickApply").getAsBoolean();
        attributes.addProperty("isDirectPosting", quickApply);
        attributes.addProperty("isQuickApply", quickApply);
        attributes.addProperty("isExpired", job.has("expired") && job.get("expired").getAsBoolean());
        JsonArray workTypes = new JsonArray();
        workTypes.add(named(JobStore.text(job, "jobType")));
        attributes.add("workTypes", workTypes);

        JsonObject links = new JsonObject();
        String url = JobStore.text(job, "externalUrl");
        links.addProperty("share", url);
        links.addProperty("external", url);
        links.addProperty("quickApply", quickApply ? url + "/apply" : null);

        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("type", "Job");
        data.add("attributes", attributes);
        data.add("links", links);
        JsonObject meta = new JsonObject();
        meta.add("relatedSearches", relatedSearches(job));
        if (!userId.isEmpty()) {
            JsonObject userParam = new JsonObject();
            userParam.addProperty("isSaved", myJobs.isSaved(userId, id));
            userParam.addProperty("isApplied", myJobs.isApplied(userId, id));
            meta.add("userParam", userParam);
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.add("meta", meta);
        return body;
    }

    /** The site's other jobs of the job's category, the newest first. */
    private JsonObject related(JsonObject job, int limit) {
        JsonArray data = new JsonArray();
        jobs.all().stream()
                .filter(other -> other != job && JobStore.text(other, "site").equals(JobStore.text(job, "site"))
                        && JobStore.text(other, "category").equals(JobStore.text(job, "category")))
                .sorted((a, b) -> JobStore.text(b, "listedAt").compareTo(JobStore.text(a, "listedAt")))
                .limit(limit)
                .forEach(other -> data.add(JobStore.datum(other)));
        JsonObject body = new JsonObject();
        body.add("data", data);
        return body;
    }

    /** Up to three other titles of the job's category on its site, searched where the job is. */
    private JsonArray relatedSearches(JsonObject job) {
        Set<String> titles = new LinkedHashSet<>();
        for (JsonObject other : jobs.all()) {
            if (other != job && JobStore.text(other, "site").equals(JobStore.text(job, "site"))
                    && JobStore.text(other, "category").equals(JobStore.text(job, "category"))
                    && !JobStore.text(other, "title").equals(JobStore.text(job, "title")) && titles.size() < 3) {
                titles.add(JobStore.text(other, "title"));
            }
        }
        JsonArray searches = new JsonArray();
        for (String title : titles) {
            JsonObject search = new JsonObject();
            search.addProperty("keywords", title);
            search.addProperty("location", JobStore.text(job, "location"));
            searches.add(search);
        }
        return searches;
    }

    /**
     * The pay of a role on a site, from the salaries of the site's jobs whose title holds the
     * role (the job's title less "Senior"); the query is a job id or a role. Null below two jobs.
     */
    private JsonObject salarySuggestion(String query, String siteId) {
        String site = siteId.replaceFirst("^jse-", "").toLowerCase(Locale.ROOT);
        JsonObject job = jobs.find(query);
        String role = (job == null ? query : JobStore.text(job, "title")).replaceFirst("(?i)^senior\\s+", "").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject other : jobs.all()) {
            if (JobStore.text(other, "site").equals(site) && other.has("salaryMin") && other.has("salaryMax")
                    && JobStore.text(other, "title").toLowerCase(Locale.ROOT).contains(role.toLowerCase(Locale.ROOT))) {
                found.add(other);
            }
        }
        if (role.isEmpty() || found.size() < 2) {
            return null;
        }
        long min = Long.MAX_VALUE;
        long max = 0;
        long sumMin = 0;
        long sumMax = 0;
        List<Long> midpoints = new ArrayList<>();
        for (JsonObject other : found) {
            long low = other.get("salaryMin").getAsLong();
            long high = other.get("salaryMax").getAsLong();
            min = Math.min(min, low);
            max = Math.max(max, high);
            sumMin += low;
            sumMax += high;
            midpoints.add((low + high) / 2);
        }
        Collections.sort(midpoints);
        int n = midpoints.size();
        long median = n % 2 == 1 ? midpoints.get(n / 2) : (midpoints.get(n / 2 - 1) + midpoints.get(n / 2)) / 2;
        String salaryText = JobStore.text(found.get(0), "salary").toLowerCase(Locale.ROOT);
        int salaryType = SALARY_TYPES.size();
        for (int i = 0; i < SALARY_TYPES.size(); i++) {
            if (salaryText.endsWith(SALARY_TYPES.get(i))) {
                salaryType = i;
            }
        }
        JsonObject suggestion = new JsonObject();
        suggestion.addProperty("roleTitle", role);
        suggestion.addProperty("location", new Locale("", site).getDisplayCountry(Locale.ENGLISH));
        suggestion.addProperty("salaryType", salaryType);
        suggestion.add("salaryRangeInfo", range(min, max));
        JsonObject average = range(Math.round((double) sumMin / n), Math.round((double) sumMax / n));
        average.addProperty("median", median);
        suggestion.add("salaryAverageInfo", average);
        suggestion.addProperty("currencyCode", CURRENCIES.getOrDefault(site, "USD"));
        return suggestion;
    }

    private static JsonObject range(long min, long max) {
        JsonObject range = new JsonObject();
        range.addProperty("min", String.valueOf(min));
        range.addProperty("max", String.valueOf(max));
        return range;
    }

    private static JsonObject named(String name) {
        JsonObject named = new JsonObject();
        named.addProperty("name", name);
        return named;
    }
}
