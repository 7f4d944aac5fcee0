/*
 * Holds one table of a pathology as id, title, html and patologia_id. These start at "" or 0, so
 * getters return "" rather than null before any setter runs. Setters store values as given, null
 * included, and patologia_id can only be set.
 */
package com.cymezo.android.apps.id2.model.entities.patologia;

/**
 * Row of cuadropatologia: one HTML table (cuadro) of a pathology.
 */
public class Item_cuadropatologia {

    private String id = "";
    private String title = "";
    private String html = "";
    private long patologia_id = 0;

    public Item_cuadropatologia(){

    }

    public String get_id() {
        return id;
    }

    public void set_id(String _id) {
        this.id = _id;
    }

    public String get_title() {
        return title;
    }

    public void set_title(String _title) {
        this.title = _title;
    }

    public String get_html() {
        return html;
    }

    public void set_html(String _html) {
        this.html = _html;
    }

    public void set_patologia_id(long _patologia_id) {
        this.patologia_id = _patologia_id;
    }

}
