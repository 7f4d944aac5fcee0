// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * The ad server and the trace services, which are not rebuilt: get_banner.php (on any host, as
 * no campaigns run here) answers "no banner"
 * (an empty body), push_stats.php accepts a JSON array of stats, and the trace services (V1 on the
 * portal hosts, V2 on its own host) accept a {"tracks": [...]} body and answer the JSON array of
 * the paths they took.
 */
final class AdsTracesEndpoints {

    private static final String V2_HOST = "ws.android.healthnet.example";

    void register(Router router) {
        router.addOnAnyHost("/www/delivery/ws/get_banner.php", this::getBanner);
        router.addOnAnyHost("/www/delivery/ws/push_stats.php", this::pushStats);
        String v1 = "/services/rest/accesslog/tracking_android";
        router.add(ReplacementServer.PORTAL_HOSTS, v1, this::tracks);
        router.add(ReplacementServer.PORTAL_HOSTS, v1 + ".json", this::tracks);
        router.add(new String[] {V2_HOST}, "/", this::tracks);
        router.add(new String[] {V2_HOST}, "", this::tracks);
    }

    /** Params affiliate_name, zone_name, uid, os, w, ...: no banner to show. */
    private void getBanner(Exchange ex) throws Exception {
        ex.send(200, "text/xml; charset=utf-8", new byte[0]);
    }

    /** Param stats: a JSON array of {stat_id, timestamp, zone_name, banner_id}. */
    private void pushStats(Exchange ex) throws Exception {
        boolean ok;
        try {
            ok = JsonParser.parseString(ex.param("stats", "")).isJsonArray();
        } catch (RuntimeException e) {
            ok = false;
        }
        String xml = "<root><success>" + (ok ? 1 : 0) + "</success></root>";
        ex.send(ok ? 200 : 400, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private void tracks(Exchange ex) throws Exception {
        JsonArray taken = new JsonArray();
        try {
            JsonObject body = JsonParser.parseString(new String(ex.body(), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement track : body.getAsJsonArray("tracks")) {
                JsonElement path = track.getAsJsonObject().get("path");
                taken.add(path == null ? "" : path.getAsString());
            }
        } catch (RuntimeException e) {
            ex.sendJson(400, Router.messages("Expected {\"tracks\": [...]}"));
            return;
        }
        ex.sendJson(200, taken);
    }
}
