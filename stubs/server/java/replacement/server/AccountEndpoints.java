// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The account calls: registration (checkRegister, getEspecialidades, getPaises, validateSep,
 * register, registroEstudiantes), password recovery (user/restorepassword.json) and the profile
 * changes (updatePassword, updateEspecialidades, intereses/getIntereses, updateIntereses,
 * uploadAvatar.json). They work on the shared store of users; the SEP register of Mexican
 * professional cards is data/sep.json and the countries of the international site data/paises.json.
 */
final class AccountEndpoints {

    static final class Sep {
        String cedula;
        String nombre;
        String apellidoPaterno;
        String apellidoMaterno;
    }

    static final class Pais {
        String id;
        String nombre;
    }

    private final Users users;
    private final Sessions sessions;
    private final List<PerfilEndpoints.Especialidad> especialidades;
    private final List<Sep> sep;
    private final List<Pais> paises;
    private Router router;

    AccountEndpoints(Users users, Sessions sessions, Path dataDir) throws Exception {
        this.users = users;
        this.sessions = sessions;
        this.especialidades = ReplacementServer.readJson(dataDir.resolve("especialidades.json"),
                new TypeToken<List<PerfilEndpoints.Especialidad>>() { });
        this.sep = ReplacementServer.readJson(dataDir.resolve("sep.json"), new TypeToken<List<Sep>>() { });
        this.paises = ReplacementServer.readJson(dataDir.resolve("paises.json"), new TypeToken<List<Pais>>() { });
    }

    void register(Router router) {
        this.router = router;
        String[] hosts = ReplacementServer.PORTAL_HOSTS;
        String base = "/services/rest/perfilusuario/";
        router.add(hosts, base + "checkRegister.json", this::checkRegister);
        router.add(hosts, base + "getEspecialidades", this::getEspecialidades);
        router.add(hosts, base + "getPaises", this::getPaises);
        router.add(hosts, base + "validateSep.json", this::validateSep);
        router.add(hosts, base + "register", ex -> register(ex, null));
        router.add(hosts, base + "registroEstudiantes.json", ex -> register(ex, fields(ex).get("tipo")));
        router.add(hosts, "/services/rest/user/restorepassword.json", this::restorePassword);
        router.add(hosts, base + "updatePassword", this::updatePassword);
        router.add(hosts, base + "updateEspecialidades", this::updateEspecialidades);
        router.add(hosts, "/services/rest/intereses/getIntereses", this::getIntereses);
        router.add(hosts, base + "updateIntereses", this::updateIntereses);
        router.add(hosts, base + "uploadAvatar.json", this::uploadAvatar);
    }

    /** The portal country a host serves: mx.… is MX, int.… INT; ws., es. and dev. are ES. */
    static String country(String host) {
        String prefix = host.substring(0, Math.max(0, host.indexOf('.'))).toUpperCase(Locale.ROOT);
        return prefix.equals("MX") || prefix.equals("CO") || prefix.equals("BR") || prefix.equals("INT")
                ? prefix : "ES";
    }

    /** email (and promo): result true when the e-mail is free and no promo code is given. */
    private void checkRegister(Exchange ex) throws Exception {
        String email = ex.param("email", "");
        JsonObject errors = new JsonObject();
        if (!email.isEmpty() && users.byEmail(email) != null) {
            errors.addProperty("EMAIL_ALREADY_EXIST", "El e-mail " + email + " ya está registrado.");
        }
        String promo = ex.param("promo", "");
        if (!promo.isEmpty()) {
            errors.addProperty("INCORRECT_PROMOCODE", "El código promocional " + promo + " no es válido.");
        }
        JsonObject body = new JsonObject();
        body.addProperty("result", errors.size() == 0);
        body.add("errors", errors);
        ex.sendJson(200, body);
    }

    /** The specialities of the host's country: [{id, especialidad}]. */
    private void getEspecialidades(Exchange ex) throws Exception {
        ex.sendJson(200, especialidadesDe(country(ex.host()), "id"));
    }

    private JsonArray especialidadesDe(String pais, String idKey) {
        JsonArray array = new JsonArray();
        for (PerfilEndpoints.Especialidad especialidad : especialidades) {
            if (especialidad.pais.equals(pais)) {
                JsonObject row = new JsonObject();
                row.addProperty(idKey, especialidad.tid);
                row.addProperty("especialidad", especialidad.especialidad);
                array.add(row);
            }
        }
        return array;
    }

    private void getPaises(Exchange ex) throws Exception {
        JsonArray array = new JsonArray();
        for (Pais pais : paises) {
            JsonObject row = new JsonObject();
            row.addProperty("id", pais.id);
            row.addProperty("nombre", pais.nombre);
            array.add(row);
        }
        ex.sendJson(200, array);
    }

    /** cedula, apellidoPaterno, apellidoMaterno: result 1 when the SEP register has that card. */
    private void validateSep(Exchange ex) throws Exception {
        String cedula = ex.param("cedula", "");
        boolean found = false;
        for (Sep card : sep) {
            found |= card.cedula.equals(cedula)
                    && card.apellidoPaterno.equalsIgnoreCase(ex.param("apellidoPaterno", ""))
                    && card.apellidoMaterno.equalsIgnoreCase(ex.param("apellidoMaterno", ""));
        }
        JsonObject body = new JsonObject();
        body.addProperty("result", found ? 1 : 0);
        body.addProperty("version", "2.0");
        body.addProperty("coderror", found ? "" : "SEP_NOT_FOUND");
        body.add("messages", found ? new JsonArray()
                : message("SEP_NOT_FOUND", "La cédula " + cedula + " no consta en el registro de la SEP."));
        ex.sendJson(200, body);
    }

    /** Adds the user the form describes; tipo (students and other professionals) can't prescribe. */
    private void register(Exchange ex, String tipo) throws Exception {
        Map<String, String> form = fields(ex);
        String email = form.getOrDefault("email", "").trim();
        String password = form.getOrDefault("password", "");
        String nombre = form.getOrDefault("nombre", "").trim();
        JsonObject body = new JsonObject();
        if (email.isEmpty() || password.length() < 6 || nombre.isEmpty()) {
            body.addProperty("result", 0);
            body.addProperty("coderror", "MISSING_DATA");
            body.add("messages", message("MISSING_DATA", "Faltan datos obligatorios del registro."));
        } else if (users.byEmail(email) != null) {
            body.addProperty("result", 0);
            body.addProperty("coderror", "USER_ALREADY_EXIST");
            body.add("messages", message("USER_ALREADY_EXIST", "El e-mail " + email + " ya está registrado."));
        } else {
            Users.User user = new Users.User();
            user.email = email;
            user.password = password;
            user.nombre = nombre;
            String apellidos = form.getOrDefault("apellidos", "").trim();
            if (apellidos.isEmpty()) {
                apellidos = (form.getOrDefault("apellidoPaterno", "") + " "
                        + form.getOrDefault("apellidoMaterno", "")).trim();
            }
            user.apellidos = apellidos;
            user.country = tipo != null ? "MX" : country(ex.host());
            String residencia = form.getOrDefault("country", "");
            user.ubicacion = residencia.isEmpty() ? null : residencia.toLowerCase(Locale.ROOT);
            try {
                user.especialidad = Integer.parseInt(form.getOrDefault("especialidad_id", "0"));
            } catch (NumberFormatException e) {
                user.especialidad = 0;
            }
            user.picture = "placeholder.png";
            if (tipo != null) {
                user.puede_prescribir = 0;
                user.tipo_usuario = tipo.toLowerCase(Locale.ROOT);
            }
            users.add(user);
            body.addProperty("result", 1);
            body.add("messages", message("OK", "Registro completado."));
        }
        ex.sendJson(200, body);
    }

    /** email: [1] when an account has it (the mail with instructions would go out), else [0]. */
    private void restorePassword(Exchange ex) throws Exception {
        JsonArray body = new JsonArray();
        body.add(users.byEmail(ex.param("email", "")) != null ? 1 : 0);
        ex.sendJson(200, body);
    }

    /** The user a profile call is about: the session's, else the uid sent. */
    private Users.User caller(Exchange ex, Map<String, String> form) {
        String uid = sessions.uid(ex);
        if (uid == null) {
            uid = form.get("uid");
        }
        return uid == null ? null : users.byUid(uid);
    }

    private void updatePassword(Exchange ex) throws Exception {
        Map<String, String> form = fields(ex);
        Users.User user = caller(ex, form);
        String password = form.getOrDefault("password", "");
        JsonObject body = new JsonObject();
        if (user == null) {
            ex.sendJson(403, Router.messages("Access denied."));
            return;
        }
        if (password.length() < 6) {
            body.addProperty("result", "0");
            body.addProperty("message", "La contraseña debe tener 6 caracteres como mínimo.");
        } else {
            user.password = password;
            body.addProperty("result", "1");
            body.addProperty("message", "Contraseña actualizada.");
        }
        ex.sendJson(200, body);
    }

    private void updateEspecialidades(Exchange ex) throws Exception {
        Map<String, String> form = fields(ex);
        Users.User user = caller(ex, form);
        if (user == null) {
            ex.sendJson(403, Router.messages("Access denied."));
            return;
        }
        int tid = Integer.parseInt(form.getOrDefault("especialidades", "0").split(",")[0].trim());
        boolean known = false;
        for (PerfilEndpoints.Especialidad especialidad : especialidades) {
            known |= especialidad.tid == tid;
        }
        JsonObject body = new JsonObject();
        if (known) {
            user.especialidad = tid;
        }
        body.addProperty("result", known ? 1 : 0);
        ex.sendJson(200, body);
    }

    /** The interests a user may choose: the specialities of the user's country. */
    private void getIntereses(Exchange ex) throws Exception {
        Users.User user = caller(ex, fields(ex));
        if (user == null) {
            ex.sendJson(403, Router.messages("Access denied."));
            return;
        }
        ex.sendJson(200, especialidadesDe(user.country, "id"));
    }

    private void updateIntereses(Exchange ex) throws Exception {
        Map<String, String> form = fields(ex);
        Users.User user = caller(ex, form);
        if (user == null) {
            ex.sendJson(403, Router.messages("Access denied."));
            return;
        }
        List<Integer> intereses = new ArrayList<>();
        for (String id : form.getOrDefault("intereses", "").split(",")) {
            if (!id.trim().isEmpty()) {
                intereses.add(Integer.parseInt(id.trim()));
            }
        }
        user.intereses = intereses;
        JsonObject body = new JsonObject();
        body.addProperty("result", 1);
        ex.sendJson(200, body);
    }

    /** image_file (multipart): becomes the user's picture, served where getPerfil points. */
    private void uploadAvatar(Exchange ex) throws Exception {
        Users.User user = caller(ex, fields(ex));
        byte[] image = Multipart.parse(ex).files.get("image_file");
        if (user == null || image == null || image.length == 0) {
            ex.sendJson(user == null ? 403 : 400, Router.messages("No image."));
            return;
        }
        String name = "avatar-" + user.uid + "-" + System.nanoTime() + ".jpg";
        String url = PerfilEndpoints.PHOTO_BASE + name;
        java.net.URI uri = java.net.URI.create(url);
        router.add(new String[] {uri.getHost()}, uri.getPath(), photo -> photo.send(200, "image/jpeg", image));
        user.picture = name;
        JsonObject body = new JsonObject();
        body.addProperty("url", url);
        ex.sendJson(200, body);
    }

    /** The form's fields, whether url-encoded or multipart. */
    private static Map<String, String> fields(Exchange ex) {
        Multipart multipart = Multipart.parse(ex);
        Map<String, String> form = new HashMap<>(multipart.fields);
        for (String name : new String[] {"email", "password", "nombre", "apellidos", "apellidoPaterno",
                "apellidoMaterno", "country", "especialidad_id", "uid", "especialidades", "intereses", "tipo"}) {
            String value = ex.param(name);
            if (value != null) {
                form.put(name, value);
            }
        }
        return form;
    }

    private static JsonArray message(String key, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("key", key);
        message.addProperty("message", text);
        JsonArray messages = new JsonArray();
        messages.add(message);
        return messages;
    }

    /** A multipart/form-data body: text fields and file parts by name (empty when not multipart). */
    static final class Multipart {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        static Multipart parse(Exchange ex) {
            Multipart parts = new Multipart();
            String type = ex.header("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) {
                return parts;
            }
            String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
            byte[] body = ex.body();
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int start = text.indexOf(boundary);
            while (start >= 0) {
                int headersStart = start + boundary.length() + 2;
                int headersEnd = text.indexOf("\r\n\r\n", headersStart);
                int next = text.indexOf("\r\n" + boundary, headersEnd < 0 ? headersStart : headersEnd);
                if (headersEnd < 0 || next < 0) {
                    break;
                }
                String headers = text.substring(headersStart, headersEnd);
                String name = between(headers, "name=\"", "\"");
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
                if (name != null) {
                    if (headers.contains("filename=")) {
                        parts.files.put(name, content);
                    } else {
                        parts.fields.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                start = next + 2;
            }
            return parts;
        }

        private static String between(String text, String from, String to) {
            int a = text.indexOf(from);
            if (a < 0) {
                return null;
            }
            int b = text.indexOf(to, a + from.length());
            return b < 0 ? null : text.substring(a + from.length(), b);
        }
    }
}
