package com.cymezo.android.apps.id2.model.entities.tools;

/**
 * One tool of the herramienta table: id, name, description, the HTML file name of its pages in
 * assets/herramientas, keywords and whether it is native.
 */
public class Tool {

    private int id;
    private String name;
    private String description;
    private String filename;
    private String keywords;
    private boolean nativo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setNativo(boolean nativo) {
        this.nativo = nativo;
    }

    public boolean isNativo() {
        return nativo;
    }

}
