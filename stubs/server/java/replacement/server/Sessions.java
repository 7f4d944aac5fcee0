// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logged-in sessions, shared by all country hosts: session id to uid. The cookie is named as
 * Drupal names it, "SESS" and a hash of the host, and has no Expires (a browser-session cookie).
 */
final class Sessions {

    private final Map<String, String> uidBySessionId = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Cookie name for a host, e.g. SESS3f1c... for ws.clinicportal.example. */
    static String cookieName(String host) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(host.getBytes(StandardCharsets.UTF_8));
            return "SESS" + HexFormat.of().formatHex(md5);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a session for the user and returns its id. */
    String open(String uid) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String id = HexFormat.of().formatHex(bytes);
        uidBySessionId.put(id, uid);
        return id;
    }

    /** The session id the request carries, if it is a live session; else null. */
    String sessionId(Exchange exchange) {
        for (Map.Entry<String, String> cookie : exchange.cookies().entrySet()) {
            if (cookie.getKey().startsWith("SESS") && uidBySessionId.containsKey(cookie.getValue())) {
                return cookie.getValue();
            }
        }
        return null;
    }

    /** uid of the request's live session, or null. */
    String uid(Exchange exchange) {
        String id = sessionId(exchange);
        return id == null ? null : uidBySessionId.get(id);
    }

    void close(String sessionId) {
        uidBySessionId.remove(sessionId);
    }
}
