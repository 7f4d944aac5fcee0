/*
 * Links one menu entry (mlid) to one pathology (codpat) with a display title. All ids are longs
 * starting at 0, and title starts at "". patid has a setter but no getter, so only mlid, codpat
 * and title can be read back.
 */
package com.cymezo.android.apps.id2.model.entities.patologia;

/**
 * Row of menu_links_patologia: one pathology (codpat) listed under a menu entry (mlid).
 */
public class Item_menu_links_patologia {

    private long mlid = 0;
    private long patid = 0;
    private long codpat = 0;
    private String title = "";

    public Item_menu_links_patologia(){

    }

    public long get_mlid() {
        return mlid;
    }

    public void set_mlid(long _mlid) {
        this.mlid = _mlid;
    }

    public void set_patid(long _patid) {
        this.patid = _patid;
    }

    public long get_codpat() {
        return codpat;
    }

    public void set_codpat(long _codpat) {
        this.codpat = _codpat;
    }

    public String get_title() {
        return title;
    }

    public void set_title(String _title) {
        this.title = _title;
    }

}
