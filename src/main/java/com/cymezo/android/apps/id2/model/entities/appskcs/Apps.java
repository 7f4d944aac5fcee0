/*
 * Carries one entry of the apps list as plain getter and setter pairs, with no validation or
 * conversion. A normal entry fills the content fields, while a header entry only sets title and
 * isCabecera and leaves the rest null or 0.
 */
package com.cymezo.android.apps.id2.model.entities.appskcs;

/**
 * One knowledge center / partner app of the applications table (from getApps.json): texts, link
 * (idoctus:// action, web page or app package), install link, icon (URL and base64), change time,
 * order, access zone, visibility (1 = listed) and platform. A header row of the list only has a
 * title and isCabecera true.
 */
public class Apps {

    private int id;
    private String title;
    private String description;
    private String link;
    private String installLink;
    private String iconUrl;
    /**
     * The icon is kept both as a URL and as base64 text; the two fields are set independently and
     * nothing here keeps them consistent.
     */
    private String iconB64;
    /**
     * Change time held as a long, 0 until set.
     */
    private long timestamp;
    /**
     * An int, so entries can be compared numerically; 0 until set.
     */
    private int orden;
    private String zona;
    /**
     * Defaults to 1, so a row built without calling setVisible counts as listed.
     */
    private int visible = 1;
    private String plataforma;
    /**
     * False by default, so only rows explicitly passed through setIsCabecera(true) are headers.
     */
    private boolean isCabecera;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getInstallLink() {
        return installLink;
    }

    public void setInstallLink(String installLink) {
        this.installLink = installLink;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconB64() {
        return iconB64;
    }

    public void setIconB64(String iconB64) {
        this.iconB64 = iconB64;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public String getZona() {
        return zona;
    }

    public void setZona(String zona) {
        this.zona = zona;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public String getPlataforma() {
        return plataforma;
    }

    public void setPlataforma(String plataforma) {
        this.plataforma = plataforma;
    }

    public boolean isCabecera() {
        return isCabecera;
    }

    public void setIsCabecera(boolean isCabecera) {
        this.isCabecera = isCabecera;
    }

}
