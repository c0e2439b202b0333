// Part of the job site's API stand-in (see ApiServer): the signed-in user's profile and résumés,
// the role taxonomy, citizenship countries and new-field flags, from stubs/data/profiles.json and
// from what the app sends. The user is the one the request's bearer token names. An update is
// checked (names, phone, at most five roles that the taxonomy knows, whole jobs, a résumé that was
// uploaded) and refused with 422; a résumé too large is refused with 413, one of another format
// with 422.
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ProfileApi {
    private static final int MAX_ROLES = 5;

    private final JsonObject data;
    private final Map<String, String> tokens;
    private final Map<String, JsonObject> profiles = new LinkedHashMap<>();
    private final Map<String, Resume> resumes = new LinkedHashMap<>();
    private int nextId = 1;

    private static final class Resume {
        final String userId;
        final String fileName;
        final byte[] bytes;

        Resume(String userId, String fileName, byte[] bytes) {
            this.userId = userId;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    ProfileApi(JsonObject data, Map<String, String> tokens) {
        this.data = data;
        this.tokens = tokens;
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("profiles").entrySet()) {
            profiles.put(entry.getKey(), entry.getValue().getAsJsonObject());
        }
    }

    /** Answers the profile calls; false when the call is none of them. */
    boolean handle(HttpExchange exchange, String method, String[] parts) throws IOException {
        if (parts[0].equals("roles") && parts.length == 1 && method.equals("GET")) {
            sendJson(exchange, 200, data.getAsJsonArray("roles"));
            return true;
        }
        if (!parts[0].equals("profile")) {
            return false;
        }
        String userId = tokens.get(bearer(exchange));
        if (userId == null) {
            ApiServer.send(exchange, 401, ApiServer.error("Sign in to reach the profile."));
            return true;
        }
        String route = method + " " + String.join("/", parts);
        if (route.equals("GET profile")) {
            JsonObject profile = profiles.get(userId);
            ApiServer.send(exchange, profile == null ? 404 : 200,
                    profile == null ? ApiServer.error("No profile yet.") : ApiServer.envelope(userId, "Profile", profile));
        } else if (route.equals("PUT profile")) {
            update(exchange, userId);
        } else if (route.equals("POST profile/resume")) {
            upload(exchange, userId);
        } else if (method.equals("GET") && parts.length == 3 && parts[1].equals("resume")) {
            download(exchange, userId, parts[2]);
        } else if (route.equals("GET profile/citizenship_countries")) {
            JsonArray countries = new JsonArray();
            for (JsonElement country : data.getAsJsonArray("citizenshipCountries")) {
                JsonObject name = new JsonObject();
                name.add("name", country.getAsJsonObject().get("name"));
                countries.add(ApiServer.envelope(country.getAsJsonObject().get("code").getAsString(), "Country", name).get("data"));
            }
            JsonObject body = new JsonObject();
            body.add("data", countries);
            ApiServer.send(exchange, 200, body);
        } else if (route.equals("GET profile/fields")) {
            sendJson(exchange, 200, data.getAsJsonArray("fields"));
        } else {
            return false;
        }
        return true;
    }

    boolean hasProfile(String userId) {
        return profiles.containsKey(userId);
    }

    /** The English names of the roles in the user's profile; none without a profile. */
    List<String> roleNames(String userId) {
        Set<String> picked = new HashSet<>();
        JsonObject profile = profiles.get(userId);
        if (profile != null) {
            array(profile, "roles").forEach(role -> picked.add(text(role.getAsJsonObject(), "industryId") + "/" + text(role.getAsJsonObject(), "roleId")));
        }
        List<String> names = new ArrayList<>();
        for (JsonElement taxonomy : data.getAsJsonArray("roles")) {
            for (JsonElement industry : taxonomy.getAsJsonObject().getAsJsonArray("industries")) {
                for (JsonElement role : industry.getAsJsonObject().getAsJsonArray("roles")) {
                    if (picked.contains(text(industry.getAsJsonObject(), "id") + "/" + text(role.getAsJsonObject(), "id"))) {
                        array(role.getAsJsonObject(), "names").forEach(name -> {
                            if (text(name.getAsJsonObject(), "locale").equals("en")) names.add(text(name.getAsJsonObject(), "name"));
                        });
                    }
                }
            }
        }
        return names;
    }

    /** Forgets a deleted user's profile, résumés and sessions. */
    void deleteUser(String userId) {
        profiles.remove(userId);
        resumes.values().removeIf(resume -> resume.userId.equals(userId));
        tokens.values().removeIf(userId::equals);
    }

    private void update(HttpExchange exchange, String userId) throws IOException {
        JsonObject attributes = JsonParser.parseString(body(exchange)).getAsJsonObject().getAsJsonObject("data");
        List<String> problems = problems(attributes, userId);
        if (!problems.isEmpty()) {
            ApiServer.send(exchange, 422, ApiServer.error(String.join(" ", problems)));
            return;
        }
        for (JsonElement job : array(attributes, "workHistory")) {
            JsonObject entry = job.getAsJsonObject();
            if (!entry.has("id") || entry.get("id").isJsonNull()) {
                entry.addProperty("id", "job-" + nextId++);
            }
        }
        attributes.addProperty("updatedAt", Instant.now().toString());
        profiles.put(userId, attributes);
        ApiServer.send(exchange, 200, ApiServer.envelope(userId, "Profile", attributes));
    }

    private List<String> problems(JsonObject profile, String userId) {
        List<String> problems = new ArrayList<>();
        for (String field : new String[] {"firstName", "lastName"}) {
            if (text(profile, field).isBlank()) {
                problems.add(field + " is required.");
            }
        }
        String number = profile.has("phone") ? text(profile.getAsJsonObject("phone"), "number").replaceAll("[ -]", "") : "";
        if (!number.matches("\\d{6,15}")) {
            problems.add("phone must have 6 to 15 digits.");
        }
        JsonArray roles = array(profile, "roles");
        if (roles.size() > MAX_ROLES) {
            problems.add("At most " + MAX_ROLES + " roles.");
        }
        Set<String> known = knownRoles();
        for (JsonElement role : roles) {
            if (!known.contains(text(role.getAsJsonObject(), "industryId") + "/" + text(role.getAsJsonObject(), "roleId"))) {
                problems.add("Unknown role " + role + ".");
            }
        }
        for (JsonElement job : array(profile, "workHistory")) {
            JsonObject entry = job.getAsJsonObject();
            if (text(entry, "employer").isBlank() || text(entry, "title").isBlank() || text(entry, "startDate").isBlank()) {
                problems.add("A job needs an employer, a title and a start date.");
            }
        }
        if (profile.has("resume") && !profile.get("resume").isJsonNull()) {
            Resume resume = resumes.get(text(profile.getAsJsonObject("resume"), "id"));
            JsonObject stored = profiles.get(userId);
            boolean kept = stored != null && stored.has("resume") && stored.get("resume").equals(profile.get("resume"));
            if (!kept && (resume == null || !resume.userId.equals(userId))) {
                problems.add("Upload the résumé first.");
            }
        }
        return problems;
    }

    private Set<String> knownRoles() {
        Set<String> known = new HashSet<>();
        for (JsonElement taxonomy : data.getAsJsonArray("roles")) {
            for (JsonElement industry : taxonomy.getAsJsonObject().getAsJsonArray("industries")) {
                for (JsonElement role : industry.getAsJsonObject().getAsJsonArray("roles")) {
                    known.add(text(industry.getAsJsonObject(), "id") + "/" + text(role.getAsJsonObject(), "id"));
                }
            }
        }
        return known;
    }

    private void upload(HttpExchange exchange, String userId) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        Multipart part = Multipart.find(body, type, "resume");
        if (part == null) {
            ApiServer.send(exchange, 400, ApiServer.error("A résumé part is required."));
        } else if (part.bytes.length > data.get("maxResumeBytes").getAsInt()) {
            ApiServer.send(exchange, 413, ApiServer.error("The résumé is too large."));
        } else if (!allowedType(part.fileName)) {
            ApiServer.send(exchange, 422, ApiServer.error("The résumé must be a PDF or Word document."));
        } else {
            String id = "resume-" + nextId++;
            resumes.put(id, new Resume(userId, part.fileName, part.bytes));
            JsonObject stored = new JsonObject();
            stored.addProperty("id", id);
            stored.addProperty("fileName", part.fileName);
            ApiServer.send(exchange, 201, stored);
        }
    }

    private boolean allowedType(String fileName) {
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (JsonElement allowed : data.getAsJsonArray("resumeTypes")) {
            if (allowed.getAsString().equals(extension)) {
                return true;
            }
        }
        return false;
    }

    private void download(HttpExchange exchange, String userId, String id) throws IOException {
        Resume resume = resumes.get(id);
        if (resume == null || !resume.userId.equals(userId)) {
            ApiServer.send(exchange, 404, ApiServer.error("No such résumé."));
            return;
        }
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + resume.fileName + "\"");
        exchange.sendResponseHeaders(200, resume.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(resume.bytes);
        }
    }

    /** Sends any JSON, an array too; ApiServer.send takes objects. */
    static void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring("Bearer ".length()) : "";
    }

    private static String text(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
    }

    private static JsonArray array(JsonObject object, String field) {
        return object.has(field) && object.get(field).isJsonArray() ? object.getAsJsonArray(field) : new JsonArray();
    }

    /** One part of a multipart/form-data body: its file name and its bytes. */
    private static final class Multipart {
        final String fileName;
        final byte[] bytes;

        private Multipart(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }

        static Multipart find(byte[] body, String contentType, String name) {
            if (contentType == null || !contentType.contains("boundary=")) {
                return null;
            }
            byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, boundary, start + boundary.length);
                if (headersEnd < 0 || next < 0) {
                    return null;
                }
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                if (headers.contains("name=\"" + name + "\"")) {
                    int from = headers.indexOf("filename=\"");
                    String fileName = from < 0 ? "" : headers.substring(from + 10, headers.indexOf('"', from + 10));
                    byte[] bytes = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                    return new Multipart(fileName, bytes);
                }
                start = next;
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
