// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One request and its answer: host, path, the parameters of the query string and of a
 * form-encoded body (both as the app's loopj and Retrofit clients send them), cookies, and the
 * ways to answer (JSON, bytes, a file).
 */
final class Exchange {

    private final HttpExchange http;
    private final String host;
    private final String path;
    private final byte[] body;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> cookies = new LinkedHashMap<>();
    private boolean sent;

    Exchange(HttpExchange http) throws IOException {
        this.http = http;
        String hostHeader = http.getRequestHeaders().getFirst("Host");
        String name = hostHeader == null ? "" : hostHeader.toLowerCase(Locale.ROOT);
        int colon = name.indexOf(':');
        this.host = colon >= 0 ? name.substring(0, colon) : name;
        this.path = http.getRequestURI().getPath();
        try (InputStream in = http.getRequestBody()) {
            this.body = in.readAllBytes();
        }
        parseForm(http.getRequestURI().getRawQuery());
        String type = http.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        List<String> cookieHeaders = http.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
        }
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    String host() {
        return host;
    }

    String path() {
        return path;
    }

    String method() {
        return http.getRequestMethod();
    }

    /** A query or form parameter, or null when absent. */
    String param(String name) {
        return params.get(name);
    }

    /** A query or form parameter, or the default when absent or empty. */
    String param(String name, String defaultValue) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    /** A request header, or null. */
    String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    Map<String, String> cookies() {
        return cookies;
    }

    byte[] body() {
        return body;
    }

    boolean sent() {
        return sent;
    }

    void addHeader(String name, String value) {
        http.getResponseHeaders().add(name, value);
    }

    void sendJson(int status, JsonElement json) throws IOException {
        send(status, "application/json; charset=utf-8",
                ReplacementServer.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the bytes with their Content-Length. */
    void send(int status, String contentType, byte[] bytes) throws IOException {
        sent = true;
        http.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(method());
        http.sendResponseHeaders(status, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = http.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Sends a file with its Content-Length. */
    void sendFile(String contentType, Path file) throws IOException {
        sent = true;
        http.getResponseHeaders().set("Content-Type", contentType);
        long length = Files.size(file);
        if ("HEAD".equals(method())) {
            http.getResponseHeaders().set("Content-Length", Long.toString(length));
            http.sendResponseHeaders(200, -1);
            return;
        }
        http.sendResponseHeaders(200, length);
        try (OutputStream out = http.getResponseBody()) {
            Files.copy(file, out);
        }
    }
}
