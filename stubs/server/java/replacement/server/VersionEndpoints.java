// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * version/getVersionPlus, on the portal hosts (loopj) and on the https version service
 * (Retrofit): the newest app and main database versions and where to download the database.
 * Params app, versionapp, versiondb (empty on the first run). All values are strings; "update"
 * lists the incremental SQL files that take the posted versiondb to the newest, or is null.
 * A module's downloader posts to the version service, where ModuleEndpoints answers it.
 */
final class VersionEndpoints {

    private final Databases databases;

    VersionEndpoints(Databases databases) {
        this.databases = databases;
    }

    void register(Router router) {
        String path = "/services/rest/version/getVersionPlus";
        router.add(ReplacementServer.PORTAL_HOSTS, path, this::getVersionPlus);
    }

    void getVersionPlus(Exchange ex) throws Exception {
        String clientApp = ex.param("versionapp", "");
        String clientDb = ex.param("versiondb", "");
        boolean olderApp = compareVersions(clientApp, databases.appVersion()) < 0;

        JsonObject body = new JsonObject();
        body.addProperty("app", ex.param("app", ""));
        body.addProperty("existsappupgrade", olderApp ? "1" : "0");
        body.addProperty("requiresappupgrade", "0");
        // Mandatory for a first install and below the minimum; a newer version is optional above it.
        boolean mandatory = clientDb.isEmpty() || compareVersions(clientDb, databases.minimumVersion()) < 0;
        body.addProperty("requiresdbupgrade", mandatory ? "1" : "0");
        body.addProperty("uri", Databases.uri(databases.mainZipName()));
        body.addProperty("versiondb", databases.mainVersion());
        body.addProperty("versionapp", databases.appVersion());
        body.addProperty("timestamp", Long.toString(System.currentTimeMillis() / 1000));
        List<Databases.Update> updates = databases.updatesFrom(clientDb);
        if (updates == null) {
            body.add("update", JsonNull.INSTANCE);
        } else {
            JsonArray list = new JsonArray();
            for (Databases.Update update : updates) {
                JsonObject item = new JsonObject();
                item.addProperty("version_origen", update.version_origen);
                item.addProperty("version_destino", update.version_destino);
                item.addProperty("url", Databases.uri("updates/" + update.file));
                item.addProperty("changed", update.changed);
                list.add(item);
            }
            body.add("update", list);
        }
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
