package com.cymezo.android.apps.idoctus.covid.io.model;

/**
 * Header shown on top of the module home: read from the getCabeceras web service (Gson, the
 * field names are the JSON keys) and cached in the cabecera_modulo table.
 */
public class BannerCabecera {

    private String title;
    private String subtitle;
    /** URL of the header image */
    private String imagen;
    /** Where a tap on the header leads */
    private LinkCabecera link;

    public BannerCabecera() {
        // Nothing to do
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public LinkCabecera getLink() {
        return link;
    }

    public void setLink(LinkCabecera link) {
        this.link = link;
    }
}
