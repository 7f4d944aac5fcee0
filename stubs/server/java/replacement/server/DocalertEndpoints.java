// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * docalerts/*: the doc alerts of data/docalerts.json, in the fields DocAlertParser reads. A user's
 * alerts are those whose "especialidad" list is empty (for everyone) or holds the user's
 * speciality tid.
 */
final class DocalertEndpoints {

    private final Users users;
    private final Sessions sessions;
    private final JsonArray alerts;
    /** uid to the ids (as sent) of the alerts the user has read. */
    private final Map<String, Set<String>> readByUser = new ConcurrentHashMap<>();

    DocalertEndpoints(Users users, Sessions sessions, Path dataDir) throws Exception {
        this.users = users;
        this.sessions = sessions;
        this.alerts = ReplacementServer.readJson(dataDir.resolve("docalerts.json"), JsonArray.class);
    }

    void register(Router router) {
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/docalerts/getUpdateMyDocalerts.json",
                this::getUpdateMyDocalerts);
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/docalerts/getMyDocalerts.json",
                this::getMyDocalerts);
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/docalerts/getUpdateDocalerts.json",
                this::getUpdateDocalerts);
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/docalerts/getModuleDocalerts.json",
                this::getModuleDocalerts);
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/docalerts/getDocalert.json",
                this::getDocalert);
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/docalerts/markAsRead.json",
                this::markAsRead);
    }

    /** Param nid: the caller has read that alert; later lists give it "leido": 1. */
    private void markAsRead(Exchange ex) throws Exception {
        Users.User user = users.caller(ex, sessions);
        if (user == null) {
            ex.sendJson(403, Router.messages("Access denied."));
            return;
        }
        readByUser.computeIfAbsent(user.uid, uid -> ConcurrentHashMap.newKeySet()).add(ex.param("nid", ""));
        ex.sendJson(200, new JsonArray());
    }

    /** Params usermail, password, limit: the user's alerts, newest first, at most limit. */
    private void getMyDocalerts(Exchange ex) throws Exception {
        Users.User user = users.caller(ex, sessions);
        if (user == null) {
            ex.sendJson(403, Router.messages("Access denied."));
            return;
        }
        ex.sendJson(200, limited(alertsFor(user), ex));
    }

    /** Params usermail, password, limit, date: every alert changed after date (Unix s). */
    private void getUpdateDocalerts(Exchange ex) throws Exception {
        if (users.caller(ex, sessions) == null) {
            ex.sendJson(403, Router.messages("Access denied."));
            return;
        }
        long date = Long.parseLong(ex.param("date", "0"));
        JsonArray changed = new JsonArray();
        for (JsonElement element : alerts) {
            JsonElement when = element.getAsJsonObject().get("changed");
            if (when != null && when.getAsLong() > date) {
                changed.add(element.deepCopy());
            }
        }
        ex.sendJson(200, limited(changed, ex));
    }

    /** Params usermail, password, module: the alerts whose "modulos" list names the module. */
    private void getModuleDocalerts(Exchange ex) throws Exception {
        if (users.caller(ex, sessions) == null) {
            ex.sendJson(403, Router.messages("Access denied."));
            return;
        }
        JsonPrimitive module = new JsonPrimitive(ex.param("module", ""));
        JsonArray found = new JsonArray();
        for (JsonElement element : alerts) {
            JsonArray modulos = element.getAsJsonObject().getAsJsonArray("modulos");
            if (modulos != null && modulos.contains(module)) {
                found.add(element.deepCopy());
            }
        }
        ex.sendJson(200, found);
    }

    /** Param nid: that alert, its thumbnail as imagen_miniatura; {} when there is none. */
    private void getDocalert(Exchange ex) throws Exception {
        JsonObject found = new JsonObject();
        for (JsonElement element : alerts) {
            JsonObject alert = element.getAsJsonObject();
            if (alert.get("id").getAsString().equals(ex.param("nid", ""))) {
                found = alert.deepCopy();
                found.add("imagen_miniatura", found.remove("thumbnail"));
            }
        }
        ex.sendJson(200, found);
    }

    private static JsonArray limited(JsonArray list, Exchange ex) {
        int limit = Integer.parseInt(ex.param("limit", "200"));
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < limit; i++) {
            out.add(list.get(i));
        }
        return out;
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
                JsonObject alert = element.getAsJsonObject().deepCopy();
                if (readByUser.getOrDefault(user.uid, Set.of()).contains(alert.get("id").getAsString())) {
                    alert.addProperty("leido", 1);
                }
                mine.add(alert);
            }
        }
        return mine;
    }
}
