// Stand-in for Amplitude's Android SDK client (analytics service, not rebuilt): events and identities are written to the log instead of being uploaded.
package com.amplitude.api;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Keeps one shared client whose initialize sets the context, key and a random device id only on
 * its first valid call. Every other call checks that first and then, unlike the Amplitude SDK,
 * which queues and uploads events, only writes events and identifies to the log.
 */
public class Amplitude {

    private static final String TAG = "Amplitude";

    private static Amplitude instance;

    private Context context;
    private String apiKey;
    private String userId;
    private String deviceId;
    private boolean foregroundTracking;

    private Amplitude() {
    }

    public static synchronized Amplitude getInstance() {
        if (instance == null) {
            instance = new Amplitude();
        }
        return instance;
    }

    public synchronized Amplitude initialize(Context context, String apiKey) {
        if (context == null) {
            Log.e(TAG, "Argument context cannot be null in initialize()");
            return this;
        }
        if (apiKey == null || apiKey.isEmpty()) {
            Log.e(TAG, "Argument apiKey cannot be null or blank in initialize()");
            return this;
        }
        if (this.context == null) {
            this.context = context.getApplicationContext();
            this.apiKey = apiKey;
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
            }
        }
        return this;
    }

    public synchronized Amplitude enableForegroundTracking(Application app) {
        // Only records a flag, where the SDK registers activity lifecycle callbacks to track
        // sessions.
        foregroundTracking = app != null;
        return this;
    }

    public void logEvent(String eventType, JSONObject eventProperties) {
        if (!isReady("logEvent()")) {
            return;
        }
        if (eventType == null || eventType.isEmpty()) {
            Log.e(TAG, "Argument eventType cannot be null or blank in logEvent()");
            return;
        }
        Log.d(TAG, "Logged event " + eventType + " " + (eventProperties != null ? eventProperties : "{}")
                + " user=" + userId + " device=" + deviceId);
    }

    public synchronized Amplitude setUserId(String userId) {
        if (isReady("setUserId()")) {
            this.userId = userId;
        }
        return this;
    }

    public void identify(Identify identify) {
        if (identify == null || !isReady("identify()")) {
            return;
        }
        Log.d(TAG, "Logged event $identify " + identify.userPropertiesOperations
                + " user=" + userId + " device=" + deviceId);
    }

    public synchronized Amplitude regenerateDeviceId() {
        if (isReady("regenerateDeviceId()")) {
            deviceId = UUID.randomUUID().toString() + "R";
        }
        return this;
    }

    private synchronized boolean isReady(String caller) {
        if (context == null || apiKey == null) {
            Log.e(TAG, "Cannot call " + caller + " before calling initialize()");
            return false;
        }
        return true;
    }
}
