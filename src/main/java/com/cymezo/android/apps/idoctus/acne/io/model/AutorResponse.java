package com.cymezo.android.apps.idoctus.acne.io.model;

/**
 * Author of an expert answer; image is the author's photo in base64.
 */
public class AutorResponse {

    private String name;
    private String image;

    public AutorResponse() {
        // Nothing to do
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
