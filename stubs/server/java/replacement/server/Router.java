// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Level;

/**
 * Sends each request to its endpoint: first by Host header and path, then by path on any host,
 * then to the first matcher that accepts it (file downloads, images). Anything else is a 404.
 */
final class Router implements HttpHandler {

    /** What answers one request. */
    interface Endpoint {
        void handle(Exchange exchange) throws Exception;
    }

    private static final String ANY_HOST = "*";

    private final Map<String, Endpoint> routes = new HashMap<>();
    private final List<Map.Entry<Predicate<Exchange>, Endpoint>> matchers = new ArrayList<>();

    /** Path as the app sends it, without the query (e.g. /services/rest/user/login.json). */
    void add(String[] hosts, String path, Endpoint endpoint) {
        for (String host : hosts) {
            routes.put(host + path, endpoint);
        }
    }

    void addOnAnyHost(String path, Endpoint endpoint) {
        routes.put(ANY_HOST + path, endpoint);
    }

    void addMatcher(Predicate<Exchange> accepts, Endpoint endpoint) {
        matchers.add(Map.entry(accepts, endpoint));
    }

    @Override
    public void handle(HttpExchange http) {
        Exchange exchange = null;
        try {
            exchange = new Exchange(http);
            Endpoint endpoint = find(exchange);
            ReplacementServer.LOG.fine(exchange.method() + " " + exchange.host() + exchange.path());
            if (endpoint == null) {
                ReplacementServer.LOG.warning("no endpoint for " + exchange.method() + " "
                        + exchange.host() + exchange.path());
                exchange.sendJson(404, messages("Not found: " + exchange.path()));
            } else {
                endpoint.handle(exchange);
            }
        } catch (Exception e) {
            ReplacementServer.LOG.log(Level.WARNING, "endpoint failed: " + http.getRequestURI(), e);
            try {
                if (exchange != null && !exchange.sent()) {
                    exchange.sendJson(500, messages("Internal error: " + e));
                }
            } catch (Exception ignored) {
                // The client is gone; nothing more to answer.
            }
        } finally {
            http.close();
        }
    }

    private Endpoint find(Exchange exchange) {
        Endpoint endpoint = routes.get(exchange.host() + exchange.path());
        if (endpoint == null) {
            endpoint = routes.get(ANY_HOST + exchange.path());
        }
        if (endpoint == null) {
            for (Map.Entry<Predicate<Exchange>, Endpoint> matcher : matchers) {
                if (matcher.getKey().test(exchange)) {
                    return matcher.getValue();
                }
            }
        }
        return endpoint;
    }

    /** A Drupal-style error body: a JSON array of messages, e.g. ["Wrong password."]. */
    static JsonArray messages(String... texts) {
        JsonArray array = new JsonArray();
        for (String text : texts) {
            array.add(text);
        }
        return array;
    }
}
