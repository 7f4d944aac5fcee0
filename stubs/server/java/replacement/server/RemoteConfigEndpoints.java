// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * The remote config service's fetch (POST /v1/projects/{project}/namespaces/firebase:fetch on its
 * host): the values of data/remote_config.json's template whose condition the asking device meets.
 * A condition names the device languages (languageCode of the request, e.g. pt-BR) it holds for; a
 * parameter no condition gives a value is left out, so the app keeps its in-app default.
 */
final class RemoteConfigEndpoints {

    static final String HOST = "firebaseremoteconfig.googleapis.com";

    static final class Template {
        /** condition name -> the device languages it holds for */
        Map<String, List<String>> conditions;
        /** parameter key -> condition name -> value, the first condition met wins */
        Map<String, Map<String, String>> parameters;
    }

    private final Template template;

    RemoteConfigEndpoints(Path dataDir) throws Exception {
        this.template = ReplacementServer.readJson(dataDir.resolve("remote_config.json"), new TypeToken<Template>() { });
    }

    void register(Router router) {
        router.addMatcher(ex -> HOST.equals(ex.host()) && ex.path().endsWith("/namespaces/firebase:fetch"), this::fetch);
    }

    /** JSON body with languageCode (and the rest a device sends); answers entries and state. */
    private void fetch(Exchange ex) throws Exception {
        JsonElement request = JsonParser.parseString(new String(ex.body(), StandardCharsets.UTF_8));
        JsonElement language = request.isJsonObject() ? request.getAsJsonObject().get("languageCode") : null;
        JsonObject entries = new JsonObject();
        for (Map.Entry<String, Map<String, String>> parameter : template.parameters.entrySet()) {
            for (Map.Entry<String, String> value : parameter.getValue().entrySet()) {
                List<String> languages = template.conditions.get(value.getKey());
                if (language != null && languages != null && languages.contains(language.getAsString())) {
                    entries.addProperty(parameter.getKey(), value.getValue());
                    break;
                }
            }
        }
        JsonObject body = new JsonObject();
        body.add("entries", entries);
        body.addProperty("state", "UPDATE");
        ex.sendJson(200, body);
    }
}
