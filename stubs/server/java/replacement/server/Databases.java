// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The content databases the app downloads, built at start from plain SQL text: sql/main/ and
 * sql/&lt;module&gt;/ each hold schema.sql, then (optionally) data.sql and more data-*.sql, run in that order into a new
 * SQLite file with the sqlite-jdbc driver. Each database is zipped (one entry) into a temporary
 * folder and served by FileEndpoints under /files/&lt;name&gt;.zip; a module's database also unzipped,
 * as /files/&lt;name&gt;.db. Versions come from data/version.json.
 */
final class Databases {

    static final String[] MODULES = {"acne", "covid", "gtam", "vacunas"};

    /** data/version.json. */
    static final class Versions {
        /** The newest app version; an older one posted to getVersionPlus gets existsappupgrade 1. */
        String versionapp;
        /** Version of the main database. */
        String versiondb;
        /** Oldest main database version whose update is optional. */
        String versiondbminimum;
        /** Version of each module database. */
        Map<String, String> modules = new HashMap<>();
        /** Incremental SQL files of the main database (sql/main/updates/), oldest first. */
        List<Update> updates = new ArrayList<>();
    }

    /** One incremental update: the statements of file, one per line, take origen to destino. */
    static final class Update {
        String version_origen;
        String version_destino;
        String file;
        String changed;
    }

    private final Versions versions;
    private final Map<String, Path> zipsByName = new HashMap<>();
    private final Map<String, String> moduleZipNames = new LinkedHashMap<>();
    private final Map<String, Path> moduleDbsByName = new HashMap<>();
    private final String mainZipName;
    private Path mainDb;
    private Path updatesDir;

    private Databases(Versions versions, String mainZipName) {
        this.versions = versions;
        this.mainZipName = mainZipName;
    }

    static Databases build(Path sqlDir, Path dataDir) throws Exception {
        Versions versions = ReplacementServer.readJson(dataDir.resolve("version.json"), Versions.class);
        Path work = Files.createTempDirectory("replacement-server-");
        work.toFile().deleteOnExit();
        Class.forName("org.sqlite.JDBC");

        String mainName = "db-es-" + versions.versiondb;
        Databases databases = new Databases(versions, mainName + ".zip");
        databases.updatesDir = sqlDir.resolve("main").resolve("updates");
        databases.buildOne(sqlDir.resolve("main"), work, mainName, "idoctus.db");
        databases.mainDb = work.resolve(mainName + ".db");
        for (String module : MODULES) {
            Path moduleSql = sqlDir.resolve(module);
            String version = versions.modules.get(module);
            if (Files.isRegularFile(moduleSql.resolve("schema.sql")) && version != null) {
                String name = module + "-" + version;
                databases.buildOne(moduleSql, work, name, module + ".db");
                databases.moduleZipNames.put(module, name + ".zip");
                databases.moduleDbsByName.put(name + ".db", work.resolve(name + ".db"));
            }
        }
        return databases;
    }

    /** The served main database itself, as built (read it, don't change it). */
    Path mainDb() {
        return mainDb;
    }

    /** Builds sqlDir's database as work/name.db and zips it as work/name.zip. */
    private void buildOne(Path sqlDir, Path work, String name, String entryName) throws Exception {
        Path db = work.resolve(name + ".db");
        Path zip = work.resolve(name + ".zip");
        db.toFile().deleteOnExit();
        zip.toFile().deleteOnExit();
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db);
             Statement statement = connection.createStatement()) {
            // Building a throwaway file: no need to wait for the disk.
            statement.executeUpdate("PRAGMA synchronous = OFF");
            statement.executeUpdate("PRAGMA journal_mode = MEMORY");
            runScript(statement, sqlDir.resolve("schema.sql"));
            if (Files.isRegularFile(sqlDir.resolve("data.sql"))) {
                runScript(statement, sqlDir.resolve("data.sql"));
            }
            try (java.util.stream.Stream<Path> more = Files.list(sqlDir)) {
                for (Path script : (Iterable<Path>) more.filter(f -> f.getFileName().toString().matches("data-.+\\.sql")).sorted()::iterator) {
                    runScript(statement, script);
                }
            }
            if (sqlDir.resolve("updates").equals(updatesDir)) {
                // The whole database is the newest version: every incremental update applied.
                for (Update update : versions.updates) {
                    runScript(statement, updatesDir.resolve(update.file));
                }
            }
        }
        zip(db, entryName, zip);
        zipsByName.put(zip.getFileName().toString(), zip);
        ReplacementServer.LOG.fine("built " + zip + " (" + Files.size(db) + " bytes of database)");
    }

    /** Runs every statement of the file (sqlite-jdbc's executeUpdate runs them all). */
    private static void runScript(Statement statement, Path script) throws IOException {
        String sql = Files.readString(script, StandardCharsets.UTF_8);
        try {
            statement.executeUpdate(sql);
        } catch (SQLException e) {
            throw new IOException("SQL error in " + script + ": " + e.getMessage(), e);
        }
    }

    /**
     * One STORED entry, so that its size is in the entry's local header: the app reads
     * ZipEntry.getSize() while unzipping to show progress.
     */
    private static void zip(Path file, String entryName, Path zip) throws IOException {
        byte[] bytes = Files.readAllBytes(file);
        CRC32 crc = new CRC32();
        crc.update(bytes);
        ZipEntry entry = new ZipEntry(entryName);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(bytes.length);
        entry.setCompressedSize(bytes.length);
        entry.setCrc(crc.getValue());
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(entry);
            out.write(bytes);
            out.closeEntry();
        }
    }

    /** The zip served as /files/name, or null. */
    Path zip(String name) {
        return zipsByName.get(name);
    }

    /** The module database served unzipped as /files/name (e.g. acne-1.db), or null. */
    Path moduleDb(String name) {
        return moduleDbsByName.get(name);
    }

    /** The download uri of a served zip, on the host the app already uses for its database. */
    static String uri(String zipName) {
        return "http://" + ReplacementServer.FILES_HOST + "/files/" + zipName;
    }

    /** An update's SQL file by name, or null. */
    Path updateFile(String name) {
        for (Update update : versions.updates) {
            if (update.file.equals(name)) {
                return updatesDir.resolve(name);
            }
        }
        return null;
    }

    /** The updates that take the main database from version to the newest, or null if none do. */
    List<Update> updatesFrom(String version) {
        List<Update> chain = new ArrayList<>();
        for (Update update : versions.updates) {
            if (update.version_origen.equals(version)) {
                chain.add(update);
                version = update.version_destino;
            }
        }
        return chain.isEmpty() || !version.equals(versions.versiondb) ? null : chain;
    }

    String appVersion() {
        return versions.versionapp;
    }

    String minimumVersion() {
        return versions.versiondbminimum;
    }

    String mainVersion() {
        return versions.versiondb;
    }

    String mainZipName() {
        return mainZipName;
    }

    /** Version of a module database that was built, or null. */
    String moduleVersion(String module) {
        return moduleZipNames.containsKey(module) ? versions.modules.get(module) : null;
    }

    /** Zip name of a module database that was built (e.g. acne-1.zip), or null. */
    String moduleZipName(String module) {
        return moduleZipNames.get(module);
    }
}
