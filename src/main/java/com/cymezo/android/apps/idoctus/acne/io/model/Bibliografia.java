package com.cymezo.android.apps.idoctus.acne.io.model;

/**
 * A bibliography reference of an expert answer, opened as a web page.
 */
public class Bibliografia {

    private String title;
    private String url;

    public Bibliografia() {
        // Nothing to do
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
