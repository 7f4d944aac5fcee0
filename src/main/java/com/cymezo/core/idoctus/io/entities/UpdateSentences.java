package com.cymezo.core.idoctus.io.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One incremental update of a database ("update" entries of getVersionPlus): from which version,
 * to which version, and the URL of its SQL text.
 */
public class UpdateSentences {

    @SerializedName("version_origen")
    private String versionOrigen;

    @SerializedName("version_destino")
    private String versionDestino;

    @SerializedName("url")
    private String url;

    @SerializedName("changed")
    private String changed;

    public String getVersionDestino() {
        return versionDestino;
    }

    public String getUrl() {
        return url;
    }

    public String getChanged() {
        return changed;
    }
}
