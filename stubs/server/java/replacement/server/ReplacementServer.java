// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves, on 127.0.0.1 ports 80 (http) and 443 (https), the back-end calls the app makes to the
 * host names its code names; the hosts file beside this folder sends those names here.
 *
 * <p>System properties (all optional):
 * <ul>
 * <li>replacement.server.dir: this server's folder (data/, sql/), default stubs/server</li>
 * <li>replacement.server.keystore: PKCS12 key store with the https key, default
 *     target/replacement-server.p12</li>
 * <li>replacement.server.keystorePassword: its password, default changeit</li>
 * </ul>
 * Relative paths are taken from the working directory (the project folder under Maven).
 */
public final class ReplacementServer {

    static final Logger LOG = Logger.getLogger("replacement.server");

    /** JSON writer for every answer; keeps explicit nulls, e.g. "update": null. */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /**
     * Set once the ports are bound. A system property, not a static field, because Robolectric
     * loads test-side classes again in its own class loader: a second copy of this class must see
     * that the first one already started.
     */
    private static final String STARTED_PROPERTY = "replacement.server.started";

    /** The country hosts of the portal: they share one store of users and sessions. */
    static final String[] PORTAL_HOSTS = {
        "ws.clinicportal.example", "es.clinicportal.example", "mx.clinicportal.example",
        "co.clinicportal.example", "br.clinicportal.example", "int.clinicportal.example",
        "dev.clinicportal.example",
    };
    static final String VERSION_SERVICE_HOST = "ws.version-service.example";
    /** The host named in the database download uri. */
    static final String FILES_HOST = "ws.clinicportal.example";

    private ReplacementServer() {
    }

    /** Starts the server once per JVM; later calls return at once. */
    public static synchronized void start() {
        if (System.getProperty(STARTED_PROPERTY) != null) {
            return;
        }
        try {
            Path dir = Paths.get(System.getProperty("replacement.server.dir", "stubs/server"));
            Router router = buildRouter(dir);
            ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "replacement-server");
                thread.setDaemon(true);
                return thread;
            });
            InetAddress loopback = InetAddress.getByName("127.0.0.1");

            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
            http.createContext("/", router);
            http.setExecutor(pool);

            HttpsServer https = null;
            Path keyStore = Paths.get(System.getProperty("replacement.server.keystore",
                    "target/replacement-server.p12"));
            if (Files.isRegularFile(keyStore)) {
                https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore,
                        System.getProperty("replacement.server.keystorePassword", "changeit"))));
                https.createContext("/", router);
                https.setExecutor(pool);
            } else {
                LOG.warning("no key store at " + keyStore.toAbsolutePath()
                        + ": https (port 443) is not served");
            }

            http.start();
            if (https != null) {
                https.start();
            }
            System.setProperty(STARTED_PROPERTY, "true");
            LOG.info("replacement server listening on 127.0.0.1:80"
                    + (https != null ? " and 127.0.0.1:443" : "") + ", data from "
                    + dir.toAbsolutePath());
        } catch (java.net.BindException e) {
            throw new IllegalStateException("replacement server: port 80 or 443 on 127.0.0.1 is"
                    + " taken (is another replacement server running?)", e);
        } catch (Exception e) {
            throw new IllegalStateException("replacement server could not start: " + e, e);
        }
    }

    /** Start command: starts the server and keeps the process alive. */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** Every group of endpoints registers its paths here. */
    private static Router buildRouter(Path dir) throws Exception {
        Path data = dir.resolve("data");
        Users users = new Users(data);
        Sessions sessions = new Sessions();
        Zones zones = new Zones(data);
        Databases databases = Databases.build(dir.resolve("sql"), data);

        Router router = new Router();
        new UserEndpoints(users, sessions, zones).register(router);
        new PerfilEndpoints(users, sessions, data).register(router);
        new AccountEndpoints(users, sessions, data).register(router);
        new AccessEndpoints(users, sessions, zones).register(router);
        new DocalertEndpoints(users, sessions, data).register(router);
        VersionEndpoints versions = new VersionEndpoints(databases);
        versions.register(router);
        new FileEndpoints(databases, data.resolve("images")).register(router);
        new NotificationEndpoints(users, sessions, data).register(router);
        new AccountSyncEndpoints(users, sessions).register(router);
        new RetoEndpoints(users, sessions, data).register(router);
        new BibliotecaEndpoints(users, data).register(router);
        new ModuleEndpoints(databases, versions, users, sessions, data).register(router);
        new AdsTracesEndpoints().register(router);
        new AppsEndpoints(data).register(router);
        new FavoritosEndpoints(users, sessions, databases).register(router);
        new NotasEndpoints(users, sessions).register(router);
        new RemoteConfigEndpoints(data).register(router);
        return router;
    }

    private static SSLContext sslContext(Path keyStoreFile, String password) throws Exception {
        char[] secret = password.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            keyStore.load(in, secret);
        }
        // The JDK's own providers, whatever provider a test framework put first (e.g. Conscrypt).
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, secret);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        // Makes the JDK's TLS classes set themselves up now, while the JDK's providers are the
        // only ones: Robolectric later puts Conscrypt first, and SunJSSE's lazy set-up fails
        // on Conscrypt's EC parameters (InvalidParameterException: ECFieldF2m).
        context.createSSLEngine().getSupportedCipherSuites();
        return context;
    }

    /** Reads a JSON data file into the given type (read leniently: a leading // comment is fine). */
    static <T> T readJson(Path file, Type type) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
        }
    }

    static <T> T readJson(Path file, TypeToken<T> type) throws IOException {
        return readJson(file, type.getType());
    }
}
