// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.file.Path;
import java.util.List;

/**
 * The access zones (data/zonas.json) and a user's promo codes and sponsors, as the login's
 * "codigos" and getAccesos answer them.
 *
 * <p>Zones are the app's entitlement checks and stay in force: this server grants none, so every
 * zone is answered with acceso "0" and its texto. It accepts no promo code either, so a user has
 * no codes; a user's sponsors are those users.json lists for that user (patrocinadores), if any.
 */
final class Zones {

    private static final class Zone {
        String zona;
        String texto;
    }

    private final List<Zone> zones;

    Zones(Path dataDir) throws Exception {
        zones = ReplacementServer.readJson(dataDir.resolve("zonas.json"),
                new TypeToken<List<Zone>>() { });
    }

    /** {"zonas":[...],"codigos_usuario":[],"patrocinadores":[...]} for the user. */
    JsonObject codigos(Users.User user) {
        JsonArray zonas = new JsonArray();
        for (Zone zone : zones) {
            JsonObject item = new JsonObject();
            item.addProperty("zona", zone.zona);
            item.addProperty("acceso", "0");
            item.addProperty("texto", zone.texto);
            zonas.add(item);
        }
        JsonObject codigos = new JsonObject();
        codigos.add("zonas", zonas);
        codigos.add("codigos_usuario", new JsonArray());
        codigos.add("patrocinadores", user.patrocinadores != null ? user.patrocinadores : new JsonArray());
        return codigos;
    }
}
