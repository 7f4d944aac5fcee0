package com.cymezo.android.apps.idoctus.acne.io.model;

/**
 * Target of a module header: url holds an id (docalert, document, tool) or a URL (deeplink, web),
 * and type tells which: docalert, document, tool, deeplink; anything else is opened as a web page.
 */
public class LinkCabecera {

    private String url;
    private String type;

    public LinkCabecera() {
        // Nothing to do
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
