// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.nio.file.Path;

/**
 * docalerts/*: the doc alerts of data/docalerts.json, in the fields DocAlertParser reads. A user's
 * alerts are those whose "especialidad" list is empty (for everyone) or holds the user's
 * speciality tid.
 */
final class DocalertEndpoints {

    private final Users users;
    private final Sessions sessions;
    private final JsonArray alerts;

    DocalertEndpoints(Users users, Sessions sessions, Path dataDir) throws Exception {
        this.users = users;
        this.sessions = sessions;
        this.alerts = ReplacementServer.readJson(dataDir.resolve("docalerts.json"), JsonArray.class);
    }

    void register(Router router) {
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/docalerts/getUpdateMyDocalerts.json",
                this::getUpdateMyDocalerts);
    }

    /** Params usermail, password (hash): a JSON array of the user's alerts, maybe empty. */
    private void getUpdateMyDocalerts(Exchange ex) throws Exception {
        Users.User user = users.caller(ex, sessions);
        if (user == null) {
            ex.sendJson(403, Router.messages("Access denied."));
            return;
        }
        ex.sendJson(200, alertsFor(user));
    }

    JsonArray alertsFor(Users.User user) {
        JsonArray mine = new JsonArray();
        for (JsonElement element : alerts) {
            JsonArray especialidades = element.getAsJsonObject().getAsJsonArray("especialidad");
            if (especialidades == null || especialidades.isEmpty()
                    || especialidades.contains(new JsonPrimitive(user.especialidad))) {
                mine.add(element.deepCopy());
            }
        }
        return mine;
    }
}
