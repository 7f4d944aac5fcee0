// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.file.Path;
import java.util.List;

/** general_data/getApps: the partner apps and knowledge centres of data/apps.json for the asking platform. */
final class AppsEndpoints {

    static final class App {
        int id;
        String title;
        String description;
        String link;
        String install_link;
        String icon;
        long changed;
        int order;
        String zona;
        Integer visible;
        String platform;
    }

    private final List<App> apps;

    AppsEndpoints(Path dataDir) throws Exception {
        this.apps = ReplacementServer.readJson(dataDir.resolve("apps.json"), new TypeToken<List<App>>() { });
    }

    void register(Router router) {
        router.add(ReplacementServer.PORTAL_HOSTS, "/services/rest/general_data/getApps.json", this::getApps);
    }

    /** Params platform (android, ios), app_version. */
    private void getApps(Exchange ex) throws Exception {
        String platform = ex.param("platform");
        if (platform == null) {
            ex.sendJson(400, Router.messages("platform is required"));
            return;
        }
        JsonArray body = new JsonArray();
        for (App app : apps) {
            if (!platform.equals(app.platform)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", app.id);
            o.addProperty("title", app.title);
            o.addProperty("description", app.description);
            o.addProperty("link", app.link);
            o.addProperty("install_link", app.install_link);
            o.addProperty("icon", app.icon);
            o.addProperty("changed", app.changed);
            o.addProperty("order", app.order);
            o.addProperty("zona", app.zona);
            o.addProperty("visible", app.visible);
            body.add(o);
        }
        ex.sendJson(200, body);
    }
}
