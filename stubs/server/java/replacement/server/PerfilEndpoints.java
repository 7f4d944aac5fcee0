// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

/**
 * perfilusuario/*: the user's profile (getPerfil) from the user's record and
 * data/especialidades.json, and addCodigoPromocional, which refuses every code.
 */
final class PerfilEndpoints {

    /** Where the profile photo is served; the image endpoint answers any such path. */
    static final String PHOTO_BASE =
            "http://static01.app.example/sites/default/files/styles/user_picture/public/";

    static final class Especialidad {
        int tid;
        String especialidad;
        String pais;
    }

    private final Users users;
    private final Sessions sessions;
    private final List<Especialidad> especialidades;

    PerfilEndpoints(Users users, Sessions sessions, Path dataDir) throws Exception {
        this.users = users;
        this.sessions = sessions;
        this.especialidades = ReplacementServer.readJson(dataDir.resolve("especialidades.json"),
                new TypeToken<List<Especialidad>>() { });
    }

    void register(Router router) {
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/perfilusuario/getPerfil",
                this::getPerfil);
        router.add(ReplacementServer.PORTAL_HOSTS,
                "/services/rest/perfilusuario/addCodigoPromocional", this::addCodigoPromocional);
    }

    /** Params uid, app_gdpr; the user is the uid's, or else the session's. */
    private void getPerfil(Exchange ex) throws Exception {
        String uid = ex.param("uid", sessions.uid(ex));
        Users.User user = uid == null ? null : users.byUid(uid);
        if (user == null) {
            ex.sendJson(404, Router.messages("Unknown user: " + uid));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("foto", PHOTO_BASE + user.picture);
        JsonArray tids = new JsonArray();
        JsonArray porPais = new JsonArray();
        Especialidad especialidad = especialidad(user.especialidad);
        if (especialidad != null) {
            JsonObject tid = new JsonObject();
            tid.addProperty("tid", especialidad.tid);
            tids.add(tid);
            JsonObject named = new JsonObject();
            named.addProperty("especialidad", especialidad.especialidad);
            named.addProperty("tid", especialidad.tid);
            porPais.add(named);
        }
        body.add("especialidades", tids);
        body.add("especialidad_pais", porPais);
        body.addProperty("created", user.created);
        body.addProperty("variable1", "");
        body.addProperty("variable2", "");
        body.addProperty("politica_gdpr", 1);
        body.addProperty("puede_prescribir", user.puede_prescribir);
        body.addProperty("pais", user.country.toLowerCase(Locale.ROOT));
        body.addProperty("tipo_usuario", user.tipo_usuario);
        JsonArray intereses = new JsonArray();
        for (Integer interes : user.intereses == null ? List.<Integer>of() : user.intereses) {
            Especialidad tema = especialidad(interes);
            JsonObject row = new JsonObject();
            row.addProperty("tid", interes);
            row.addProperty("interes", tema == null ? "" : tema.especialidad);
            intereses.add(row);
        }
        body.add("intereses", intereses);
        ex.sendJson(200, body);
    }

    /** No promo code is accepted: result "0" and the reason. */
    private void addCodigoPromocional(Exchange ex) throws Exception {
        JsonObject message = new JsonObject();
        message.addProperty("key", "INCORRECT_PROMOCODE");
        message.addProperty("message", "El código promocional "
                + ex.param("codigoPromocional", "") + " no es válido.");
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject body = new JsonObject();
        body.addProperty("result", "0");
        body.add("messages", messages);
        ex.sendJson(200, body);
    }

    private Especialidad especialidad(int tid) {
        for (Especialidad especialidad : especialidades) {
            if (especialidad.tid == tid) {
                return especialidad;
            }
        }
        return null;
    }
}
