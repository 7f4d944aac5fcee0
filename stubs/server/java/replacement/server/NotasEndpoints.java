// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * notas/*: each user's notes as the app sends them (setNota / delNota by content_type and
 * content_id), listed back by getNotas. The user is the session's.
 */
final class NotasEndpoints {

    private final UserRecords records;

    NotasEndpoints(Users users, Sessions sessions) {
        this.records = new UserRecords(users, sessions);
    }

    void register(Router router) {
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/notas/getNotas", this::getNotas);
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/notas/setNota", this::setNota);
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/notas/delNota", this::delNota);
    }

    /** No params: the caller's notes, {content_id, content_type, texto}. */
    private void getNotas(Exchange ex) throws Exception {
        records.sendMine(ex);
    }

    /** Params content_type, content_id, texto: adds or replaces the note on that content. */
    private void setNota(Exchange ex) throws Exception {
        Map<String, JsonObject> notes = records.mine(ex);
        if (notes == null) {
            return;
        }
        String type = ex.param("content_type");
        String id = ex.param("content_id");
        String texto = ex.param("texto");
        if (type == null || id == null || texto == null) {
            ex.sendJson(406, Router.messages("content_type, content_id and texto are required."));
            return;
        }
        JsonObject note = new JsonObject();
        note.addProperty("content_id", id);
        note.addProperty("content_type", type);
        note.addProperty("texto", texto);
        synchronized (notes) {
            notes.put(type + "/" + id, note);
        }
        ex.sendJson(200, UserRecords.ok());
    }

    /** Params content_type, content_id: removes that note. */
    private void delNota(Exchange ex) throws Exception {
        Map<String, JsonObject> notes = records.mine(ex);
        if (notes == null) {
            return;
        }
        synchronized (notes) {
            notes.remove(ex.param("content_type") + "/" + ex.param("content_id"));
        }
        ex.sendJson(200, UserRecords.ok());
    }
}
