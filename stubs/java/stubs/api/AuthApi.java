// Part of the job site's API stand-in (see ApiServer): accounts with passwords from
// stubs/data/site.json and from sign-up. It issues tokens for a right password and refuses a wrong
// one, refuses sign-up with a taken e-mail, and answers a password reset per e-mail. Google and
// Facebook can't be asked here, so a social token is taken as it is: the account linked to it, or a
// new one.
package stubs.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

final class AuthApi {
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, JsonObject> users;
    private final Map<String, String> socialAccounts = new LinkedHashMap<>();
    /** Starts a session for a user and gives its access token (ApiServer keeps the sessions). */
    private final Function<String, String> issueToken;
    /** The e-mails a password reset was sent to, in order. */
    final List<String> resetsSent = new ArrayList<>();

    AuthApi(Iterable<JsonElement> accounts, Map<String, JsonObject> users, Function<String, String> issueToken) {
        this.users = users;
        this.issueToken = issueToken;
        for (JsonElement account : accounts) {
            JsonObject value = account.getAsJsonObject();
            this.accounts.put(key(value.get("email").getAsString()), value);
        }
    }

    /** Answers the sign-in calls; false when the call is none of them. */
    boolean handle(HttpExchange exchange, String method, String[] parts) throws IOException {
        if (!method.equals("POST") || parts.length != (parts[0].equals("oauth") ? 2 : 1)) {
            return false;
        }
        String route = String.join("/", parts);
        if (!route.equals("oauth/token") && !route.equals("users") && !route.equals("passwords")) {
            return false;
        }
        Map<String, String> form = ApiServer.parseQuery(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (route.equals("oauth/token")) {
            token(exchange, form);
        } else if (route.equals("users")) {
            signUp(exchange, form.getOrDefault("email", ""), form.getOrDefault("password", ""));
        } else {
            JsonObject account = accounts.get(key(form.getOrDefault("email", "")));
            if (account == null) {
                ApiServer.send(exchange, 404, ApiServer.error("No account uses this e-mail."));
            } else {
                resetsSent.add(account.get("email").getAsString());
                ApiServer.send(exchange, 204, null);
            }
        }
        return true;
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String grant = form.getOrDefault("grant_type", "");
        if (grant.equals("password")) {
            JsonObject account = accounts.get(key(form.getOrDefault("username", "")));
            if (account == null || !account.get("password").getAsString().equals(form.get("password"))) {
                JsonObject refused = new JsonObject();
                refused.addProperty("error", "invalid_grant");
                refused.addProperty("error_description", "Wrong e-mail or password.");
                ApiServer.send(exchange, 400, refused);
            } else {
                ApiServer.send(exchange, 200, tokenBody(account.get("userId").getAsString(), false));
            }
        } else if ((grant.equals("google") || grant.equals("facebook")) && !form.getOrDefault("assertion", "").isEmpty()) {
            String social = grant + ":" + form.get("assertion");
            String userId = socialAccounts.get(social);
            boolean isNew = userId == null;
            if (isNew) {
                userId = newUser(form.getOrDefault("email", ""));
                socialAccounts.put(social, userId);
            }
            ApiServer.send(exchange, 200, tokenBody(userId, isNew));
        } else {
            JsonObject refused = new JsonObject();
            refused.addProperty("error", "unsupported_grant_type");
            ApiServer.send(exchange, 400, refused);
        }
    }

    private void signUp(HttpExchange exchange, String email, String password) throws IOException {
        if (!email.contains("@") || password.isEmpty()) {
            ApiServer.send(exchange, 400, ApiServer.error("An e-mail and a password are required."));
        } else if (accounts.containsKey(key(email))) {
            ApiServer.send(exchange, 409, ApiServer.error("An account with this e-mail already exists."));
        } else {
            JsonObject account = new JsonObject();
            account.addProperty("email", email);
            account.addProperty("password", password);
            account.addProperty("userId", newUser(email));
            accounts.put(key(email), account);
            ApiServer.send(exchange, 201, tokenBody(account.get("userId").getAsString(), true));
        }
    }

    /** Drops a deleted user's log-ins, by password and social. */
    void deleteUser(String userId) {
        accounts.values().removeIf(account -> account.get("userId").getAsString().equals(userId));
        socialAccounts.values().removeIf(userId::equals);
    }

    private String newUser(String email) {
        int number = users.size() + 1;
        while (users.containsKey("user-" + number)) {
            number++;
        }
        String userId = "user-" + number;
        JsonObject user = new JsonObject();
        user.addProperty("id", userId);
        user.addProperty("email", email);
        users.put(userId, user);
        return userId;
    }

    private JsonObject tokenBody(String userId, boolean isNew) {
        JsonObject body = new JsonObject();
        body.addProperty("resource_owner_id", userId);
        body.addProperty("token_type", "Bearer");
        body.addProperty("access_token", issueToken.apply(userId));
        body.addProperty("expires_in", TOKEN_LIFETIME_SECONDS);
        body.addProperty("refresh_token", UUID.randomUUID().toString());
        body.addProperty("new_user", isNew);
        return body;
    }

    private static String key(String email) {
        return email.trim().toLowerCase();
    }
}
