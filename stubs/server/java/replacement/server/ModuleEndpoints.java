// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The content modules' calls: getVersionPlus for a module app (on the version service; any other
 * app goes on to VersionEndpoints), the SQL update files it lists, the module headers
 * (getCabeceras) and the e-mailing of a module document (sendDocumentByMail, and COVID's
 * sendDocumentCovidByMail).
 *
 * <p>A module's zip is built at the version of data/version.json; the files
 * data/module-updates/&lt;module&gt;/&lt;from&gt;-&lt;to&gt;.sql (one SQL statement a line) take an installed
 * database on from there. A client with no version gets the zip; one on a version an update
 * starts from gets the chain of updates up to the newest version.
 */
final class ModuleEndpoints {

    /** The app name each module's download service posts. */
    private static final Map<String, String> APPS = Map.of(
            "android_acne_es", "acne", "android_covid_es", "covid",
            "android_gtam_es", "gtam", "android_modulo_vacunas_mx", "vacunas");
    private static final String UPDATES_PATH = "/files/module-updates/";
    private static final String[] MODULE_HOSTS = {
        "api.modulo.example", "ws.modules.example", "vaccines-api.example"};

    private final Databases databases;
    private final VersionEndpoints mainVersion;
    private final Users users;
    private final Sessions sessions;
    private final JsonObject cabeceras;
    /** Per module, the update files by the version they start from. */
    private final Map<String, Map<String, Path>> updates = new HashMap<>();
    /** The documents each user had sent, as "module:id:address" (or "covid:title:address"). */
    private final Map<String, List<String>> sent = new HashMap<>();

    ModuleEndpoints(Databases databases, VersionEndpoints mainVersion, Users users,
            Sessions sessions, Path dataDir) throws Exception {
        this.databases = databases;
        this.mainVersion = mainVersion;
        this.users = users;
        this.sessions = sessions;
        this.cabeceras = ReplacementServer.readJson(dataDir.resolve("cabeceras.json"), JsonObject.class);
        Path root = dataDir.resolve("module-updates");
        for (String module : Databases.MODULES) {
            Map<String, Path> byFrom = new HashMap<>();
            Path dir = root.resolve(module);
            if (Files.isDirectory(dir)) {
                try (Stream<Path> files = Files.list(dir)) {
                    files.filter(f -> f.getFileName().toString().matches("[^-]+-[^-]+\\.sql"))
                            .forEach(f -> byFrom.put(f.getFileName().toString().split("-")[0], f));
                }
            }
            updates.put(module, byFrom);
        }
    }

    void register(Router router) {
        String[] versionHost = {ReplacementServer.VERSION_SERVICE_HOST};
        router.add(versionHost, "/services/rest/version/getVersionPlus", this::getVersionPlus);
        router.add(versionHost, "/services/rest/version/getVersionPlus.json", this::getVersionPlus);
        updates.forEach((module, byFrom) -> byFrom.values().forEach(file -> router.addOnAnyHost(
                UPDATES_PATH + module + "/" + file.getFileName(), ex -> sendUpdate(ex, file))));
        router.add(MODULE_HOSTS, "/services/rest/cabeceras/getCabeceras.json", this::getCabeceras);
        router.add(MODULE_HOSTS, "/services/rest/documents/sendDocumentByMail.json", this::sendDocument);
        router.add(MODULE_HOSTS, "/services/rest/documents/sendDocumentCovidByMail.json", this::sendDocument);
    }

    /** Params app, versionapp, versiondb. */
    private void getVersionPlus(Exchange ex) throws Exception {
        String module = APPS.get(ex.param("app", ""));
        String zipVersion = module == null ? null : databases.moduleVersion(module);
        if (zipVersion == null) {
            mainVersion.getVersionPlus(ex);
            return;
        }
        String client = ex.param("versiondb", "");
        Map<String, Path> byFrom = updates.get(module);
        String newest = zipVersion;
        while (byFrom.containsKey(newest)) {
            newest = to(byFrom.get(newest));
        }
        JsonArray update = new JsonArray();
        String target = zipVersion;
        if (!client.isEmpty() && (client.equals(newest) || byFrom.containsKey(client))) {
            target = client;
            while (byFrom.containsKey(target)) {
                Path file = byFrom.get(target);
                JsonObject item = new JsonObject();
                item.addProperty("version_origen", target);
                target = to(file);
                item.addProperty("version_destino", target);
                item.addProperty("url", "http://" + ReplacementServer.FILES_HOST + UPDATES_PATH
                        + module + "/" + file.getFileName());
                item.addProperty("changed", Long.toString(Files.getLastModifiedTime(file).toMillis() / 1000));
                update.add(item);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("app", ex.param("app", ""));
        body.addProperty("versionapp", ex.param("versionapp", ""));
        body.addProperty("existsappupgrade", "0");
        body.addProperty("requiresappupgrade", "0");
        body.addProperty("requiresdbupgrade", client.equals(target) ? "0" : "1");
        body.addProperty("versiondb", target);
        body.addProperty("uri", Databases.uri(databases.moduleZipName(module)));
        body.addProperty("timestamp", Long.toString(System.currentTimeMillis() / 1000));
        if (update.isEmpty()) {
            body.add("update", JsonNull.INSTANCE);
        } else {
            body.add("update", update);
        }
        ex.sendJson(200, body);
    }

    private static String to(Path update) {
        String name = update.getFileName().toString();
        return name.substring(name.indexOf('-') + 1, name.length() - ".sql".length());
    }

    private void sendUpdate(Exchange ex, Path file) throws Exception {
        ex.sendFile("text/plain; charset=utf-8", file);
    }

    /** Params usermail, password (hash), module, image_style: the module's current header. */
    private void getCabeceras(Exchange ex) throws Exception {
        if (users.caller(ex, sessions) == null) {
            ex.sendJson(403, Router.messages("Access denied."));
            return;
        }
        String module = ex.param("module", "");
        if (!cabeceras.has(module)) {
            ex.sendJson(404, Router.messages("Unknown module: " + module));
            return;
        }
        ex.sendJson(200, cabeceras.get(module));
    }

    /**
     * Params usermail, password (hash), destination (an e-mail address), and either id and
     * module (acne) or titulo and url (COVID). The sending is recorded for the user.
     */
    private void sendDocument(Exchange ex) throws Exception {
        Users.User user = users.caller(ex, sessions);
        if (user == null) {
            ex.sendJson(403, Router.messages("Access denied."));
            return;
        }
        String destination = ex.param("destination", "");
        if (!destination.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            ex.sendJson(406, Router.messages("Not a valid e-mail address: " + destination));
            return;
        }
        String what;
        if (ex.path().endsWith("sendDocumentByMail.json")) {
            String module = ex.param("module", "");
            String id = ex.param("id", "");
            if (!module.equals("acne") || !id.matches("\\d+")) {
                ex.sendJson(406, Router.messages("Unknown document: " + module + " " + id));
                return;
            }
            what = module + ":" + id;
        } else {
            String titulo = ex.param("titulo", "");
            if (titulo.isEmpty() || ex.param("url", "").isEmpty()) {
                ex.sendJson(406, Router.messages("No document to send."));
                return;
            }
            what = "covid:" + titulo;
        }
        synchronized (sent) {
            sent.computeIfAbsent(user.uid, k -> new ArrayList<>()).add(what + ":" + destination);
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", "ok");
        body.addProperty("destination", destination);
        ex.sendJson(200, body);
    }
}
