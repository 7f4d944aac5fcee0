/*
 * Holds one section row in which every String starts as "" and every long at 0; setters store
 * values unchanged, null included. parent_id is a String, like id, so the link from a sub-chapter
 * to its chapter is kept as text.
 */
package com.cymezo.android.apps.id2.model.entities.patologia;

/**
 * Row of epigrafepatologia: one chapter or sub-chapter of a pathology (parent_id links a
 * sub-chapter to its chapter).
 */
public class Item_epigrafepatologia {

    private String id = "";
    private long patologia_id = 0;
    private String parent_id = "";
    private long orden = 0;
    private String title = "";
    private String content = "";
    /**
     * A long rather than a boolean, 0 until set; the class does not restrict it to 0 or 1.
     */
    private long tiene_subcapitulos = 0;

    public Item_epigrafepatologia(){

    }

    public String get_id() {
        return id;
    }

    public void set_id(String _id) {
        this.id = _id;
    }

    public void set_patologia_id(long _patologia_id) {
        this.patologia_id = _patologia_id;
    }

    public void set_parent_id(String _parent_id) {
        this.parent_id = _parent_id;
    }

    public void set_orden(long _orden) {
        this.orden = _orden;
    }

    public String get_title() {
        return title;
    }

    public void set_title(String _title) {
        this.title = _title;
    }

    public String get_content() {
        return content;
    }

    public void set_content(String _content) {
        this.content = _content;
    }

    public long get_tiene_subcapitulos() {
        return tiene_subcapitulos;
    }

    public void set_tiene_subcapitulos(long _tiene_subcapitulos) {
        this.tiene_subcapitulos = _tiene_subcapitulos;
    }

}
