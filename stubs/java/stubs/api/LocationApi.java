// Stand-in for the location service that finds addresses (a place index such as AWS Location's),
// which can't be had here: it searches the places of stubs/data/places.json. It suggests the places
// of a country whose label holds every word typed, gives a place's details by id, and finds the
// place nearest a point (within 50 km).
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class LocationApi {
    static final String PREFIX = "/location/";
    private static final double MAX_DISTANCE_KM = 50;

    private final List<JsonObject> places = new ArrayList<>();

    LocationApi(JsonArray places) {
        for (JsonElement place : places) {
            this.places.add(place.getAsJsonObject());
        }
    }

    /** Answers the location calls; false when the path is not the location service's. */
    boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!path.startsWith(PREFIX + "places/") || !exchange.getRequestMethod().equals("GET")) {
            return false;
        }
        String route = path.substring((PREFIX + "places/").length());
        if (route.equals("suggestions")) {
            ProfileApi.sendJson(exchange, 200, suggestions(query));
        } else if (route.equals("position")) {
            JsonObject nearest = nearest(Double.parseDouble(query.get("latitude")), Double.parseDouble(query.get("longitude")));
            reply(exchange, nearest);
        } else {
            reply(exchange, places.stream().filter(place -> place.get("id").getAsString().equals(route)).findFirst().orElse(null));
        }
        return true;
    }

    private JsonObject suggestions(Map<String, String> query) {
        List<String> words = ApiServer.words(query.get("text"));
        String country = query.getOrDefault("country", "");
        int max = Integer.parseInt(query.getOrDefault("maxResults", "5"));
        JsonArray results = new JsonArray();
        for (JsonObject place : places) {
            String label = place.get("label").getAsString().toLowerCase();
            boolean inCountry = country.isEmpty() || place.get("countryCode").getAsString().equals(country);
            if (inCountry && !words.isEmpty() && words.stream().allMatch(label::contains) && results.size() < max) {
                JsonObject result = new JsonObject();
                result.add("placeId", place.get("id"));
                result.add("text", place.get("label"));
                results.add(result);
            }
        }
        JsonObject body = new JsonObject();
        body.add("results", results);
        return body;
    }

    private JsonObject nearest(double latitude, double longitude) {
        JsonObject nearest = null;
        double best = MAX_DISTANCE_KM;
        for (JsonObject place : places) {
            double distance = distanceKm(latitude, longitude, place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble());
            if (distance <= best) {
                best = distance;
                nearest = place;
            }
        }
        return nearest;
    }

    private static void reply(HttpExchange exchange, JsonObject place) throws IOException {
        if (place == null) {
            ProfileApi.sendJson(exchange, 404, ApiServer.error("No such place."));
        } else {
            JsonObject body = new JsonObject();
            body.add("place", place);
            ProfileApi.sendJson(exchange, 200, body);
        }
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
