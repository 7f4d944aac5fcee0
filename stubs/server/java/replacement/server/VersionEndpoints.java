// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * version/getVersionPlus, on the portal hosts (loopj) and on the https version service
 * (Retrofit): the newest app and main database versions and where to download the database.
 * Params app, versionapp, versiondb (empty on the first run). All values are strings; "update"
 * (incremental SQL files) is null: the whole database is always downloaded.
 */
final class VersionEndpoints {

    private final Databases databases;

    VersionEndpoints(Databases databases) {
        this.databases = databases;
    }

    void register(Router router) {
        String path = "/services/rest/version/getVersionPlus";
        router.add(ReplacementServer.PORTAL_HOSTS, path, this::getVersionPlus);
        router.add(new String[] {ReplacementServer.VERSION_SERVICE_HOST}, path, this::getVersionPlus);
    }

    void getVersionPlus(Exchange ex) throws Exception {
        String clientApp = ex.param("versionapp", "");
        String clientDb = ex.param("versiondb", "");
        boolean olderApp = compareVersions(clientApp, databases.appVersion()) < 0;

        JsonObject body = new JsonObject();
        body.addProperty("app", ex.param("app", ""));
        body.addProperty("existsappupgrade", olderApp ? "1" : "0");
        body.addProperty("requiresappupgrade", "0");
        body.addProperty("requiresdbupgrade", clientDb.equals(databases.mainVersion()) ? "0" : "1");
        body.addProperty("uri", Databases.uri(databases.mainZipName()));
        body.addProperty("versiondb", databases.mainVersion());
        body.addProperty("versionapp", databases.appVersion());
        body.addProperty("timestamp", Long.toString(System.currentTimeMillis() / 1000));
        body.add("update", JsonNull.INSTANCE);
        ex.sendJson(200, body);
    }

    /** Compares dotted versions number by number ("2.4.4" < "2.4.10"); an empty one is oldest. */
    static int compareVersions(String a, String b) {
        String[] left = a.isEmpty() ? new String[0] : a.split("\\.");
        String[] right = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long x = i < left.length ? parse(left[i]) : 0;
            long y = i < right.length ? parse(right[i]) : 0;
            if (x != y) {
                return Long.compare(x, y);
            }
        }
        return 0;
    }

    private static long parse(String number) {
        try {
            return Long.parseLong(number.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
