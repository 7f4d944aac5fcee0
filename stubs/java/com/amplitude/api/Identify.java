// Stand-in for Amplitude's Identify (analytics service, not rebuilt): collects the user property operations sent with Amplitude.identify.
package com.amplitude.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Identify {

    final JSONObject userPropertiesOperations = new JSONObject();

    public Identify() {
    }

    public Identify set(String property, String value) {
        try {
            JSONObject set = userPropertiesOperations.optJSONObject("$set");
            if (set == null) {
                set = new JSONObject();
                userPropertiesOperations.put("$set", set);
            }
            set.put(property, value);
        } catch (JSONException e) {
            Log.e("Amplitude", "Cannot set user property " + property, e);
        }
        return this;
    }
}
