/*
 * Holds one node of the index tree as mlid, plid, link_title and depth, starting at 0 or "", with
 * setters storing values unchanged. Only mlid and link_title have getters, so plid and depth can
 * be set but are not exposed by this class.
 */
package com.cymezo.android.apps.id2.model.entities.patologia;

/**
 * Row of menu_patologia: one entry of the pathology index tree (plid is its parent).
 */
public class Item_menu_patologia {

    private long mlid = 0;
    private long plid = 0;
    private String link_title = "";
    private long depth = 0;

    public Item_menu_patologia(){

    }

    public long get_mlid() {
        return mlid;
    }

    public void set_mlid(long _mlid) {
        this.mlid = _mlid;
    }

    public void set_plid(long _plid) {
        this.plid = _plid;
    }

    public String get_link_title() {
        return link_title;
    }

    public void set_link_title(String _link_title) {
        this.link_title = _link_title;
    }

    public void set_depth(long _depth) {
        this.depth = _depth;
    }

}
