package com.cymezo.core.idoctus.analytics.model;

import org.json.JSONObject;

/**
 * One usage trace queued in the android_accesslog table of local.db until it is sent in a batch.
 * variables is null when the trace had none.
 */
public class AccessLog {

    private long aid;
    private String path;
    private String origen;
    private long timestamp;
    private JSONObject variables;

    public AccessLog() {
        // Nothing to do
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getOrigen() {
        return origen;
    }

    public void setOrigen(String origen) {
        this.origen = origen;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public JSONObject getVariables() {
        return variables;
    }

    public void setVariables(JSONObject variables) {
        this.variables = variables;
    }
}
