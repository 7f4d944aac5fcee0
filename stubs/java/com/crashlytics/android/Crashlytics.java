// Stand-in for Crashlytics (crash reporting service, not rebuilt): a Fabric kit whose custom keys are kept on the device instead of being uploaded.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics extends Kit {

    private static final Map<String, String> customKeys = new HashMap<>();

    public Crashlytics() {
    }

    public static void setString(String key, String value) {
        if (key == null) {
            Log.w("CrashlyticsCore", "Custom attribute key must not be null.");
            return;
        }
        synchronized (customKeys) {
            customKeys.put(key.trim(), value);
        }
    }
}
