// Stand-in for Firebase Cloud Messaging's RemoteMessage (push service, not rebuilt): one received push, read from the extras of the delivery intent.
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;
    private Map<String, String> data;

    RemoteMessage(@NonNull Bundle bundle) {
        this.bundle = bundle;
    }

    /** The app's key/value payload: every string extra except the delivery's own fields. */
    @NonNull
    @SuppressWarnings("deprecation")
    public synchronized Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !isReserved(key)) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    /** The notification part of the push, or null for a data-only message. */
    @Nullable
    public Notification getNotification() {
        String title = notificationField("title");
        String body = notificationField("body");
        boolean isNotification = title != null || body != null
                || "1".equals(bundle.getString("gcm.n.e"))
                || "1".equals(bundle.getString("gcm.notification.e"));
        return isNotification ? new Notification(title, body) : null;
    }

    private String notificationField(String name) {
        String value = bundle.getString("gcm.n." + name);
        return value != null ? value : bundle.getString("gcm.notification." + name);
    }

    private static boolean isReserved(String key) {
        return key.startsWith("google.") || key.startsWith("gcm.")
                || key.equals("from") || key.equals("message_type") || key.equals("collapse_key");
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }
}
