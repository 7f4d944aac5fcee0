// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * biblioteca/*: the library campaigns of data/biblioteca.json (getDocumentos), and the sending of
 * one of their shareable documents to a phone number (sendDocumentBibliotecaByWhatssap), kept per
 * user. The campaign icons are image paths, which FileEndpoints serves.
 */
final class BibliotecaEndpoints {

    static final String MODULES_HOST = "ws.modules.example";

    private final Users users;
    private final JsonObject biblioteca;
    /** uid → "documentId phoneNumber" of each document sent. */
    private final Map<String, List<String>> sent = new HashMap<>();

    BibliotecaEndpoints(Users users, Path dataDir) throws Exception {
        this.users = users;
        this.biblioteca = ReplacementServer.readJson(dataDir.resolve("biblioteca.json"), JsonObject.class);
    }

    void register(Router router) {
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/biblioteca/getDocumentos.json",
                ex -> ex.sendJson(200, biblioteca));
        router.add(new String[] {MODULES_HOST},
                "/services/rest/biblioteca/sendDocumentBibliotecaByWhatssap.json", this::send);
    }

    /** Fields documentId, phoneNumber ("+" and 6 to 15 digits), uid. */
    private synchronized void send(Exchange ex) throws Exception {
        String uid = ex.param("uid");
        String phone = ex.param("phoneNumber", "");
        JsonObject documento = shareable(ex.param("documentId"));
        JsonObject body = new JsonObject();
        if (uid == null || users.byUid(uid) == null || documento == null || !phone.matches("\\+\\d{6,15}")) {
            body.addProperty("status", "error");
            ex.sendJson(400, body);
            return;
        }
        sent.computeIfAbsent(uid, k -> new ArrayList<>()).add(ex.param("documentId") + " " + phone);
        body.addProperty("status", "ok");
        ex.sendJson(200, body);
    }

    private JsonObject shareable(String id) {
        for (JsonElement campana : biblioteca.getAsJsonArray("campanas")) {
            for (JsonElement element : campana.getAsJsonObject().getAsJsonArray("documentos")) {
                JsonObject documento = element.getAsJsonObject();
                if (documento.get("id_documento").getAsString().equals(id)
                        && !"0".equals(documento.get("boton_compartir").getAsString())) {
                    return documento;
                }
            }
        }
        return null;
    }
}
