/*
 * Gson mapping of the version-check reply; each @SerializedName gives the JSON key for its field.
 * The upgrade flags are kept as strings rather than booleans, so callers have to compare text.
 * update carries the list of UpdateSentences entries. Any key missing from the JSON leaves its
 * field null. The setters let callers build or change an instance by hand.
 */
package com.cymezo.core.idoctus.io.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VersionResponse {
    @SerializedName("app")
    private String app;

    @SerializedName("versionapp")
    private String versionapp;

    @SerializedName("versiondb")
    private String versiondb;

    /**
     * Kept as raw text; no date parsing happens here.
     */
    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("uri")
    private String uri;

    /**
     * A string, not a boolean, so a caller must compare its text to decide whether an upgrade
     * exists.
     */
    @SerializedName("existsappupgrade")
    private String existsappupgrade;

    /**
     * Same string form as existsappupgrade; callers decide how its text maps to a required app
     * upgrade.
     */
    @SerializedName("requiresappupgrade")
    private String requiresappupgrade;

    /**
     * String flag for whether the database needs upgrading; it is compared the same way as the app
     * flags.
     */
    @SerializedName("requiresdbupgrade")
    private String requiresdbupgrade;

    /**
     * Null, not empty, when the reply has no "update" key.
     */
    @SerializedName("update")
    private ArrayList<UpdateSentences> update;

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getVersionapp() {
        return versionapp;
    }

    public void setVersionapp(String versionapp) {
        this.versionapp = versionapp;
    }

    public String getVersiondb() {
        return versiondb;
    }

    public void setVersiondb(String versiondb) {
        this.versiondb = versiondb;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getExistsappupgrade() {
        return existsappupgrade;
    }

    public void setExistsappupgrade(String existsappupgrade) {
        this.existsappupgrade = existsappupgrade;
    }

    public String getRequiresappupgrade() {
        return requiresappupgrade;
    }

    public void setRequiresappupgrade(String requiresappupgrade) {
        this.requiresappupgrade = requiresappupgrade;
    }

    public String getRequiresdbupgrade() {
        return requiresdbupgrade;
    }

    public void setRequiresdbupgrade(String requiresdbupgrade) {
        this.requiresdbupgrade = requiresdbupgrade;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public ArrayList<UpdateSentences> getUpdate() {
        return update;
    }

    public void setUpdate(ArrayList<UpdateSentences> update) {
        this.update = update;
    }
}
