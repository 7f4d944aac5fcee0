// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * user/login.json and user/logout.json on every country host.
 *
 * <p>login: 401 for an unknown user, 403 for a wrong password (bodies are Drupal-style arrays of
 * messages, which is what the app's failure handlers read), else the user's record as Drupal's
 * services module answers it, with a session cookie. logout ends the request's session.
 */
final class UserEndpoints {

    private final Users users;
    private final Sessions sessions;
    private final Zones zones;

    UserEndpoints(Users users, Sessions sessions, Zones zones) {
        this.users = users;
        this.sessions = sessions;
        this.zones = zones;
    }

    void register(Router router) {
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/user/login.json", this::login);
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/user/logout.json", this::logout);
    }

    private void login(Exchange ex) throws Exception {
        String username = ex.param("username", "");
        Users.User user = users.byEmail(username);
        if (user == null) {
            ex.sendJson(401, Router.messages("Unknown user: " + username));
            return;
        }
        if (!user.password.equals(ex.param("password"))) {
            ex.sendJson(403, Router.messages("Wrong password."));
            return;
        }
        String cookieName = Sessions.cookieName(ex.host());
        String sessionId = sessions.open(user.uid);
        ex.addHeader("Set-Cookie", cookieName + "=" + sessionId + "; path=/; HttpOnly");

        JsonObject body = new JsonObject();
        body.addProperty("sessid", sessionId);
        body.addProperty("session_name", cookieName);
        body.add("user", userJson(user));
        body.add("codigos", zones.codigos(user));
        ex.sendJson(200, body);
    }

    private void logout(Exchange ex) throws Exception {
        String sessionId = sessions.sessionId(ex);
        if (sessionId != null) {
            sessions.close(sessionId);
            ex.addHeader("Set-Cookie", Sessions.cookieName(ex.host())
                    + "=deleted; path=/; expires=Thu, 01-Jan-1970 00:00:01 GMT");
        }
        ex.sendJson(200, new JsonObject());
    }

    /** The "user" object of the login answer. */
    private static JsonObject userJson(Users.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("uid", user.uid);
        json.addProperty("name", user.email);
        json.addProperty("mail", user.email);
        json.addProperty("country", user.country);
        json.addProperty("pass", user.passHash());
        json.addProperty("created", user.created);
        JsonObject picture = new JsonObject();
        picture.addProperty("filename", user.picture);
        json.add("picture", picture);
        json.add("field_nombre", textField(user.nombre));
        json.add("field_apellidos", textField(user.apellidos));
        json.add("field_tratamiento", textField(user.tratamiento));
        JsonObject ubicacion = new JsonObject();
        ubicacion.addProperty("country", user.ubicacion == null
                ? user.country.toLowerCase(Locale.ROOT) : user.ubicacion);
        json.add("field_ubicacion", und(ubicacion));
        return json;
    }

    /** Drupal text field: {"und":[{"value":v,"safe_value":v,"format":null}]}, or {"und":[]}. */
    private static JsonObject textField(String value) {
        if (value == null || value.isEmpty()) {
            JsonObject empty = new JsonObject();
            empty.add("und", new JsonArray());
            return empty;
        }
        JsonObject item = new JsonObject();
        item.addProperty("value", value);
        item.addProperty("safe_value", value);
        item.add("format", JsonNull.INSTANCE);
        return und(item);
    }

    private static JsonObject und(JsonObject item) {
        JsonArray und = new JsonArray();
        und.add(item);
        JsonObject field = new JsonObject();
        field.add("und", und);
        return field;
    }
}
