/*
 * Plain holder for one sponsor: a display name, a description and two logo URLs. All are strings
 * that stay null until their setters run, and nothing here checks the URLs.
 */
package com.cymezo.core.idoctus.model.entities.user;

/**
 * A sponsor of the user's access codes (getAccesos / login "patrocinadores").
 */
public class Patrocinador {

    private String name;
    private String urlLogo;
    /**
     * A second logo address, set and read independently of urlLogo.
     */
    private String urlLogo2;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrlLogo() {
        return urlLogo;
    }

    public void setUrlLogo(String urlLogo) {
        this.urlLogo = urlLogo;
    }

    public String getUrlLogo2() {
        return urlLogo2;
    }

    public void setUrlLogo2(String urlLogo2) {
        this.urlLogo2 = urlLogo2;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
