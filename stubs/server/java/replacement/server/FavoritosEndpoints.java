// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * favoritos/*: each user's favourites as the app bookmarks and unbookmarks them ({nid, type}),
 * listed back by getfavoritos with the title the served main database gives the content.
 */
final class FavoritosEndpoints {

    private final UserRecords records;
    private final Databases databases;

    FavoritosEndpoints(Users users, Sessions sessions, Databases databases) {
        this.records = new UserRecords(users, sessions);
        this.databases = databases;
    }

    void register(Router router) {
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/favoritos/getfavoritos", this::getFavoritos);
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/favoritos/bookmark", this::bookmark);
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/favoritos/unbookmark", this::unbookmark);
    }

    /** Params usermail, password (or the session): the user's favourites, oldest first. */
    private void getFavoritos(Exchange ex) throws Exception {
        records.sendMine(ex);
    }

    /** Params nid, type: stores the favourite (again) with the time of the call. */
    private void bookmark(Exchange ex) throws Exception {
        Map<String, JsonObject> favs = records.mine(ex);
        if (favs == null) {
            return;
        }
        String nid = ex.param("nid");
        String type = ex.param("type");
        if (nid == null || type == null) {
            ex.sendJson(406, Router.messages("nid and type are required."));
            return;
        }
        JsonObject fav = new JsonObject();
        fav.addProperty("content_id", nid);
        fav.addProperty("content_type", type);
        fav.addProperty("fecha", new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date()));
        fav.addProperty("titulo", title(nid, type));
        synchronized (favs) {
            favs.put(key(type, nid), fav);
        }
        ex.sendJson(200, UserRecords.ok());
    }

    /** Params nid, type: forgets the favourite. */
    private void unbookmark(Exchange ex) throws Exception {
        Map<String, JsonObject> favs = records.mine(ex);
        if (favs == null) {
            return;
        }
        synchronized (favs) {
            favs.remove(key(ex.param("type"), ex.param("nid")));
        }
        ex.sendJson(200, UserRecords.ok());
    }

    /** The dose tool is sent by name from the tool and as 206 from the favourites list: one favourite. */
    private static String key(String type, String nid) {
        return type + "/" + ("herramientas".equals(type) && "dosis-pediatricas".equals(nid) ? "206" : nid);
    }

    /** The search name (buscador.nombre_mostrar) of the content; "" when the database has none. */
    private String title(String nid, String type) {
        int tipo;
        switch (type) {
            case "principio activo": tipo = 0; break;
            case "medicamento": tipo = 1; break;
            case "patologia": tipo = 2; break;
            case "multimedia": tipo = 3; break;
            case "herramientas": case "herra_html5": tipo = 4; break;
            case "docalert": tipo = 9; break;
            case "aaos": tipo = 10; break;
            default: return "";
        }
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + databases.mainDb());
             PreparedStatement query = db.prepareStatement(
                     "SELECT nombre_mostrar FROM buscador WHERE id_vinculante = ? AND tipo = ? ORDER BY is_sinonimo LIMIT 1")) {
            // The dose tool is sent by name; the app keeps it as tool 206.
            query.setInt(1, "dosis-pediatricas".equals(nid) ? 206 : Integer.parseInt(nid));
            query.setInt(2, tipo);
            try (ResultSet row = query.executeQuery()) {
                return row.next() ? row.getString(1) : "";
            }
        } catch (Exception e) {
            ReplacementServer.LOG.warning("favourite title: " + e);
            return "";
        }
    }
}
