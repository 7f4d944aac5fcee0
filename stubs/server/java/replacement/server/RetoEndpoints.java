// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * retosemana/*: the challenges of data/retos.json. getRetos lists them all, getReto gives one
 * (param id) or the latest; answerReto counts an answer (one per user and challenge) and
 * valorarReto keeps each user's rating, from which the average and count are worked out.
 */
final class RetoEndpoints {

    private final Users users;
    private final Sessions sessions;
    private final JsonArray retos;
    /** reto id → answer id → answers added by users. */
    private final Map<Integer, Map<Integer, Integer>> answered = new HashMap<>();
    /** uid → reto id → answer id. */
    private final Map<String, Map<Integer, Integer>> answerOf = new HashMap<>();
    /** reto id → uid → rating. */
    private final Map<Integer, Map<String, Double>> ratings = new HashMap<>();

    RetoEndpoints(Users users, Sessions sessions, Path dataDir) throws Exception {
        this.users = users;
        this.sessions = sessions;
        this.retos = ReplacementServer.readJson(dataDir.resolve("retos.json"), JsonArray.class);
    }

    void register(Router router) {
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/retosemana/getRetos.json", this::getRetos);
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/retosemana/getReto.json", this::getReto);
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/retosemana/answerReto.json", this::answerReto);
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/retosemana/valorarReto.json", this::valorarReto);
    }

    private synchronized void getRetos(Exchange ex) throws Exception {
        String uid = sessions.uid(ex);
        JsonArray all = new JsonArray();
        for (JsonElement reto : retos) {
            all.add(view(reto.getAsJsonObject(), uid));
        }
        ex.sendJson(200, all);
    }

    /** Param id: that challenge; none: the latest created. */
    private synchronized void getReto(Exchange ex) throws Exception {
        String id = ex.param("id");
        JsonObject found = null;
        for (JsonElement element : retos) {
            JsonObject reto = element.getAsJsonObject();
            if (id == null ? found == null || reto.get("created").getAsLong() > found.get("created").getAsLong()
                    : id.equals(reto.get("id").getAsString())) {
                found = reto;
            }
        }
        if (found == null) {
            ex.sendJson(404, Router.messages("No such challenge: " + id));
            return;
        }
        ex.sendJson(200, view(found, sessions.uid(ex)));
    }

    /** Params retoId, respuestaId: the session's user answers once; a later answer replaces it. */
    private synchronized void answerReto(Exchange ex) throws Exception {
        String uid = sessions.uid(ex);
        JsonObject reto = byId(ex.param("retoId"));
        Integer respuesta = answerId(reto, ex.param("respuestaId"));
        if (uid == null || users.byUid(uid) == null || respuesta == null) {
            ex.sendJson(400, Router.messages("Unknown user, challenge or answer."));
            return;
        }
        int retoId = reto.get("id").getAsInt();
        Map<Integer, Integer> counts = answered.computeIfAbsent(retoId, k -> new HashMap<>());
        Integer before = answerOf.computeIfAbsent(uid, k -> new HashMap<>()).put(retoId, respuesta);
        if (before != null) {
            counts.merge(before, -1, Integer::sum);
        }
        counts.merge(respuesta, 1, Integer::sum);
        JsonObject body = new JsonObject();
        body.addProperty("result", "1");
        ex.sendJson(200, body);
    }

    /** Params uid, id_reto, valoracion (0 to 5). */
    private synchronized void valorarReto(Exchange ex) throws Exception {
        String uid = ex.param("uid");
        JsonObject reto = byId(ex.param("id_reto"));
        double valoracion;
        try {
            valoracion = Double.parseDouble(ex.param("valoracion", ""));
        } catch (NumberFormatException e) {
            valoracion = -1;
        }
        if (uid == null || users.byUid(uid) == null || reto == null || valoracion < 0 || valoracion > 5) {
            ex.sendJson(400, Router.messages("Unknown user or challenge, or a rating out of 0-5."));
            return;
        }
        ratings.computeIfAbsent(reto.get("id").getAsInt(), k -> new HashMap<>()).put(uid, valoracion);
        JsonObject body = new JsonObject();
        body.addProperty("result", "1");
        ex.sendJson(200, body);
    }

    private JsonObject byId(String id) {
        for (JsonElement element : retos) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static Integer answerId(JsonObject reto, String id) {
        if (reto == null) {
            return null;
        }
        for (JsonElement answer : reto.getAsJsonArray("respuestas")) {
            if (answer.getAsJsonObject().get("respuestaId").getAsString().equals(id)) {
                return answer.getAsJsonObject().get("respuestaId").getAsInt();
            }
        }
        return null;
    }

    /** The challenge with the answers counted so far and the ratings, the user's own among them. */
    private JsonObject view(JsonObject stored, String uid) {
        JsonObject reto = stored.deepCopy();
        int id = reto.get("id").getAsInt();
        Map<Integer, Integer> counts = answered.getOrDefault(id, new HashMap<>());
        int total = reto.get("totalRespuestas").getAsInt();
        for (JsonElement element : reto.getAsJsonArray("respuestas")) {
            JsonObject answer = element.getAsJsonObject();
            int added = counts.getOrDefault(answer.get("respuestaId").getAsInt(), 0);
            answer.addProperty("numRespuestas", answer.get("numRespuestas").getAsInt() + added);
            total += added;
        }
        reto.addProperty("totalRespuestas", total);
        Map<String, Double> byUser = ratings.getOrDefault(id, new HashMap<>());
        int count = reto.get("cantidad_valoraciones").getAsInt();
        double sum = reto.get("valoracion").getAsDouble() * count;
        for (double value : byUser.values()) {
            sum += value;
        }
        count += byUser.size();
        reto.addProperty("cantidad_valoraciones", count);
        reto.addProperty("valoracion", count == 0 ? 0 : Math.round(sum / count * 10) / 10.0);
        reto.addProperty("valoracion_usuario", uid != null && byUser.containsKey(uid) ? byUser.get(uid) : 0);
        return reto;
    }
}
