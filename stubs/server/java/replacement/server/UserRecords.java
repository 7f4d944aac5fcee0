// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Each user's records (favourites, notes) by key, in the order they were first stored. */
final class UserRecords {

    private final Users users;
    private final Sessions sessions;
    /** uid to key to the record. */
    private final Map<String, Map<String, JsonObject>> byUser = new ConcurrentHashMap<>();

    UserRecords(Users users, Sessions sessions) {
        this.users = users;
        this.sessions = sessions;
    }

    /** The caller's records (synchronize on them to change them), or null once refused with 403. */
    Map<String, JsonObject> mine(Exchange ex) throws Exception {
        Users.User user = users.caller(ex, sessions);
        if (user == null) {
            ex.sendJson(403, Router.messages("Access denied."));
            return null;
        }
        return byUser.computeIfAbsent(user.uid, uid -> new LinkedHashMap<>());
    }

    /** Answers the caller's records, oldest first. */
    void sendMine(Exchange ex) throws Exception {
        Map<String, JsonObject> records = mine(ex);
        if (records == null) {
            return;
        }
        JsonArray list = new JsonArray();
        synchronized (records) {
            records.values().forEach(r -> list.add(r.deepCopy()));
        }
        ex.sendJson(200, list);
    }

    /** The answer to a stored or removed record. */
    static JsonObject ok() {
        JsonObject body = new JsonObject();
        body.addProperty("result", "1");
        return body;
    }
}
