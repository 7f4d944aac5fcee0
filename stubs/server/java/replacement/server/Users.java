// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;

/**
 * The accounts of all country hosts: those of data/users.json at start, plus those the app
 * registers later (add). Kept in memory for the life of the server.
 */
final class Users {

    /** One account, with the fields of data/users.json. */
    static final class User {
        String uid;
        String email;
        String password;
        String nombre;
        String apellidos;
        String tratamiento;
        /** Portal country: ES, MX, CO, BR or INT. */
        String country;
        /** Lower-case country of residence (field_ubicacion), e.g. "es", "ar". */
        String ubicacion;
        /** tid of the user's speciality in data/especialidades.json. */
        int especialidad;
        /** File name of the profile picture in data/images. */
        String picture;
        /** Unix seconds, as a string. */
        String created;
        int puede_prescribir = 1;
        String tipo_usuario = "medico";
        /** 1 when the account is cancelled: isBlocked says so and the app logs the user out. */
        int blocked;
        /** tids of the interests the user chose (perfilusuario/updateIntereses). */
        List<Integer> intereses = new ArrayList<>();
        /** The sponsors the back end lists for this user, as the login's codigos give them; may be absent. */
        com.google.gson.JsonArray patrocinadores;

        /**
         * The password hash the app stores as password_cypher and sends back as "password" to
         * getAccesos and the doc alert calls: "$S$" and the SHA-256 of uid:password.
         */
        String passHash() {
            try {
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                byte[] digest = sha.digest((uid + ":" + password).getBytes(StandardCharsets.UTF_8));
                return "$S$" + HexFormat.of().formatHex(digest);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final List<User> users = new ArrayList<>();

    Users(Path dataDir) throws Exception {
        List<User> loaded = ReplacementServer.readJson(dataDir.resolve("users.json"),
                new TypeToken<List<User>>() { });
        users.addAll(loaded);
    }

    synchronized User byEmail(String email) {
        if (email == null) {
            return null;
        }
        for (User user : users) {
            if (user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    synchronized User byUid(String uid) {
        for (User user : users) {
            if (user.uid.equals(uid)) {
                return user;
            }
        }
        return null;
    }

    /** The user whose e-mail and password hash match, as getAccesos and doc alerts send them. */
    User byEmailAndHash(String email, String hash) {
        User user = byEmail(email);
        return user != null && user.passHash().equals(hash) ? user : null;
    }

    /**
     * The user a call names by usermail and password hash (as getAccesos and the doc alert calls
     * send them), or else the user of the request's session; null when neither matches.
     */
    User caller(Exchange ex, Sessions sessions) {
        String usermail = ex.param("usermail");
        if (usermail != null && !usermail.isEmpty()) {
            return byEmailAndHash(usermail, ex.param("password"));
        }
        String uid = sessions.uid(ex);
        return uid == null ? null : byUid(uid);
    }

    /** Adds a new account with the next free uid and returns it. */
    synchronized User add(User user) {
        int max = 0;
        for (User existing : users) {
            max = Math.max(max, Integer.parseInt(existing.uid));
        }
        user.uid = Integer.toString(max + 1);
        if (user.created == null) {
            user.created = Long.toString(System.currentTimeMillis() / 1000);
        }
        if (user.ubicacion == null && user.country != null) {
            user.ubicacion = user.country.toLowerCase(Locale.ROOT);
        }
        users.add(user);
        return user;
    }
}
