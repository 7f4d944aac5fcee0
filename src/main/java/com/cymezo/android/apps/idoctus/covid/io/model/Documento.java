package com.cymezo.android.apps.idoctus.covid.io.model;

/**
 * A document of the module (table documentos). url is the online file shown by the viewer;
 * enviable is 1 when the document may be sent by e-mail.
 */
public class Documento {

    private int id;
    private int parentId;
    private String title;
    private String url;
    private String type;
    private int descargable;
    private int enviable;
    private int orden;

    public Documento() {
        // Nothing to do
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDescargable(int descargable) {
        this.descargable = descargable;
    }

    public int getEnviable() {
        return enviable;
    }

    public void setEnviable(int enviable) {
        this.enviable = enviable;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }
}
