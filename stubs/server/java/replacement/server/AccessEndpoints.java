// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

/**
 * codigospromocionales/getAccesos: the user's zones, codes and sponsors (see Zones: no zone is
 * granted). The user is found by usermail and password hash, or else by the session cookie
 * (some callers send no parameters); an unknown caller gets 403.
 */
final class AccessEndpoints {

    private final Users users;
    private final Sessions sessions;
    private final Zones zones;

    AccessEndpoints(Users users, Sessions sessions, Zones zones) {
        this.users = users;
        this.sessions = sessions;
        this.zones = zones;
    }

    void register(Router router) {
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/codigospromocionales/getAccesos",
                this::getAccesos);
    }

    private void getAccesos(Exchange ex) throws Exception {
        Users.User user = users.caller(ex, sessions);
        if (user == null) {
            ex.sendJson(403, Router.messages("Access denied."));
            return;
        }
        ex.sendJson(200, zones.codigos(user));
    }
}
