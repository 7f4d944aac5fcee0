/*
 * Holds one reference row: id and texto are Strings defaulting to "", and patologia_id and orden
 * are longs defaulting to 0. Setters store values unchanged, null included, and only id and texto
 * can be read back.
 */
package com.cymezo.android.apps.id2.model.entities.patologia;

/**
 * Row of bibliografia_patologia: one bibliography reference of a pathology.
 */
public class Item_bibliografia_patologia {

    private String id = "";
    private String texto = "";
    private long patologia_id = 0;
    private long orden = 0;

    public Item_bibliografia_patologia(){

    }

    public String get_id() {
        return id;
    }

    public void set_id(String _id) {
        this.id = _id;
    }

    public String get_texto() {
        return texto;
    }

    public void set_texto(String _texto) {
        this.texto = _texto;
    }

    public void set_patologia_id(long _patologia_id) {
        this.patologia_id = _patologia_id;
    }

    public void set_orden(long _orden) {
        this.orden = _orden;
    }

}
