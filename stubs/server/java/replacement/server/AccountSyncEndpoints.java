// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The account calls of the home screen's background sync: session/regenerateSession.json (a new
 * session cookie for the user), perfilusuario/isBlocked.json and perfilusuario/aceptaPoliticasPrivacidad.json
 * (the GDPR acceptance, kept per user).
 */
final class AccountSyncEndpoints {

    private final Users users;
    private final Sessions sessions;
    private final Map<String, Long> gdprAcceptedAt = new ConcurrentHashMap<>();

    AccountSyncEndpoints(Users users, Sessions sessions) {
        this.users = users;
        this.sessions = sessions;
    }

    void register(Router router) {
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/session/regenerateSession.json",
                this::regenerateSession);
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/perfilusuario/isBlocked.json",
                this::isBlocked);
        router.add(ReplacementServer.PORTAL_HOSTS,
                "/services/rest/perfilusuario/aceptaPoliticasPrivacidad.json", this::aceptaGdpr);
    }

    /** Params uid, email (and app data): the session user's, or the named one's, new session. */
    private void regenerateSession(Exchange ex) throws Exception {
        String uid = sessions.uid(ex);
        Users.User user = uid != null ? users.byUid(uid) : users.byEmail(ex.param("email", ""));
        if (user == null || !user.uid.equals(ex.param("uid", user.uid))) {
            ex.sendJson(403, Router.messages("Access denied."));
            return;
        }
        String old = sessions.sessionId(ex);
        if (old != null) {
            sessions.close(old);
        }
        String cookieName = Sessions.cookieName(ex.host());
        String sessionId = sessions.open(user.uid);
        ex.addHeader("Set-Cookie", cookieName + "=" + sessionId + "; path=/; HttpOnly");
        JsonObject body = new JsonObject();
        body.addProperty("sessid", sessionId);
        body.addProperty("session_name", cookieName);
        ex.sendJson(200, body);
    }

    /** Param uid: {"blocked":1} for a cancelled account, else {"blocked":0}. */
    private void isBlocked(Exchange ex) throws Exception {
        Users.User user = users.byUid(ex.param("uid", ""));
        if (user == null) {
            ex.sendJson(404, Router.messages("Unknown user."));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("blocked", user.blocked);
        ex.sendJson(200, body);
    }

    /** Param acepta=1, from the session's user: records the acceptance. */
    private void aceptaGdpr(Exchange ex) throws Exception {
        String uid = sessions.uid(ex);
        if (uid == null || users.byUid(uid) == null) {
            ex.sendJson(403, Router.messages("Access denied."));
            return;
        }
        if (!"1".equals(ex.param("acepta"))) {
            ex.sendJson(400, Router.messages("acepta must be 1."));
            return;
        }
        gdprAcceptedAt.put(uid, System.currentTimeMillis() / 1000);
        JsonObject body = new JsonObject();
        body.addProperty("result", 1);
        ex.sendJson(200, body);
    }
}
