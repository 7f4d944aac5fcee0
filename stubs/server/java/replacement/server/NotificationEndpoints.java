// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * notificaciones/*: the inbox of data/notificaciones.json (a notification whose "pais" is empty
 * goes to everyone, else to the users of that portal country), each with the user's own read
 * flag, which markAsRead sets; and push_notifications.json, which keeps the device's token.
 */
final class NotificationEndpoints {

    private final Users users;
    private final Sessions sessions;
    private final JsonArray notificaciones;
    private final Map<String, Set<Integer>> readByUid = new ConcurrentHashMap<>();
    private final Map<String, String> tokenByUid = new ConcurrentHashMap<>();

    NotificationEndpoints(Users users, Sessions sessions, Path dataDir) throws Exception {
        this.users = users;
        this.sessions = sessions;
        this.notificaciones = ReplacementServer.readJson(dataDir.resolve("notificaciones.json"), JsonArray.class);
    }

    void register(Router router) {
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/notificaciones/getNotifications.json",
                this::getNotifications);
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/notificaciones/markAsRead.json",
                this::markAsRead);
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/push_notifications.json",
                this::registerToken);
    }

    private Users.User user(Exchange ex) {
        String uid = ex.param("uid", sessions.uid(ex));
        return uid == null ? null : users.byUid(uid);
    }

    private Set<Integer> read(Users.User user) {
        return readByUid.computeIfAbsent(user.uid, k -> ConcurrentHashMap.newKeySet());
    }

    /** Params uid, origen, dispositivo, from_buzon: {"result":[...]} with the user's read flags. */
    private void getNotifications(Exchange ex) throws Exception {
        Users.User user = user(ex);
        if (user == null) {
            ex.sendJson(403, Router.messages("Access denied."));
            return;
        }
        JsonArray result = new JsonArray();
        for (JsonElement element : notificaciones) {
            JsonObject n = element.getAsJsonObject().deepCopy();
            String pais = n.has("pais") ? n.remove("pais").getAsString() : "";
            if (!pais.isEmpty() && !pais.equalsIgnoreCase(user.country)) {
                continue;
            }
            n.addProperty("leido", read(user).contains(n.get("id_notificacion").getAsInt()) ? 1 : 0);
            result.add(n);
        }
        JsonObject body = new JsonObject();
        body.add("result", result);
        ex.sendJson(200, body);
    }

    /** Params id_notificacion, uid: marks it read for that user. */
    private void markAsRead(Exchange ex) throws Exception {
        Users.User user = user(ex);
        String id = ex.param("id_notificacion");
        if (user == null || id == null) {
            ex.sendJson(400, Router.messages("uid and id_notificacion are needed."));
            return;
        }
        read(user).add(Integer.parseInt(id.trim()));
        ex.sendJson(200, new JsonArray());
    }

    /** Params token, type: the session user's push token. */
    private void registerToken(Exchange ex) throws Exception {
        Users.User user = user(ex);
        String token = ex.param("token");
        if (user == null || token == null || token.isEmpty()) {
            ex.sendJson(400, Router.messages("A session and a token are needed."));
            return;
        }
        tokenByUid.put(user.uid, token);
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        ex.sendJson(200, body);
    }
}
