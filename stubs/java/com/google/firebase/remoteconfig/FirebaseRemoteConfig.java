// Stand-in for Firebase Remote Config (remote config service, not rebuilt): answers from the in-app XML defaults and the values fetched from the service's fetch endpoint for this device.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    /**
     * Fetched and active values live only in memory here; the real SDK keeps them on disk, so
     * activated values outlive a restart.
     */
    private final Map<String, String> active = new HashMap<>();
    private boolean fetchedPending;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    @NonNull
    public static synchronized FirebaseRemoteConfig getInstance() {
        Context app = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    @NonNull
    public Task<Void> setConfigSettingsAsync(@NonNull FirebaseRemoteConfigSettings settings) {
        // The settings are ignored here, while the real SDK applies their fetch timeout and
        // minimum fetch interval.
        return Tasks.forResult(null);
    }

    /** Replaces the defaults with the entries of a defaults XML resource: defaultsMap/entry/(key, value). */
    @NonNull
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(resourceId);
            String key = null;
            String value = null;
            String tag = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        parsed.put(key, value != null ? value : "");
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText().trim();
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(parsed);
        }
        return Tasks.forResult(null);
    }

    /**
     * Asks the service for the template's values that hold for this device (its language and
     * country, as the real SDK sends them); the task fails when the service can't be reached. The
     * stand-in asks at once, so the task is complete when returned.
     */
    @NonNull
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        // The interval argument is ignored, so every call goes to the network; the real SDK
        // answers from its cache while the last fetch is newer than that interval. Because the
        // request runs on the calling thread, a call from the main thread hits Android's
        // NetworkOnMainThreadException and yields a failed task, whereas the real SDK fetches in
        // the background.
        try {
            Map<String, String> values = fetchFromService(context.getResources().getConfiguration().getLocales().get(0));
            synchronized (this) {
                fetched.clear();
                fetched.putAll(values);
                fetchedPending = true;
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private Map<String, String> fetchFromService(Locale locale) throws Exception {
        JSONObject request = new JSONObject();
        request.put("appId", context.getPackageName());
        request.put("packageName", context.getPackageName());
        request.put("languageCode", locale.toLanguageTag());
        request.put("countryCode", locale.getCountry());
        request.put("platformVersion", String.valueOf(Build.VERSION.SDK_INT));
        request.put("timeZone", TimeZone.getDefault().getID());
        HttpURLConnection http = (HttpURLConnection) new URL("https://firebaseremoteconfig.googleapis.com/v1/projects/"
                + context.getPackageName() + "/namespaces/firebase:fetch").openConnection();
        try {
            http.setConnectTimeout(5000);
            http.setReadTimeout(5000);
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = http.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (http.getResponseCode() != 200) {
                throw new IOException("remote config fetch: HTTP " + http.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            JSONObject entries = answer.has("entries") ? answer.getJSONObject("entries") : new JSONObject();
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, entries.getString(key));
            }
            return values;
        } finally {
            http.disconnect();
        }
    }

    /** Makes the last fetched values active; true when there was a fetch not yet activated. */
    @NonNull
    public Task<Boolean> activate() {
        boolean activated;
        synchronized (this) {
            activated = fetchedPending;
            if (fetchedPending) {
                active.clear();
                active.putAll(fetched);
                fetchedPending = false;
            }
        }
        return Tasks.forResult(activated);
    }

    public boolean getBoolean(@NonNull String key) {
        String value = getValue(key);
        return value != null && TRUE.matcher(value.trim()).matches();
    }

    public long getLong(@NonNull String key) {
        String value = getValue(key);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private synchronized String getValue(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        return defaults.get(key);
    }
}
