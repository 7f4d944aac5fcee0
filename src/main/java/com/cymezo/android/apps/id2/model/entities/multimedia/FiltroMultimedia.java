package com.cymezo.android.apps.id2.model.entities.multimedia;

/**
 * One option of the multimedia filter panel: its label, an optional id (the specialty id; 0 when
 * the option has none) and whether it is checked.
 */
public class FiltroMultimedia {

    private String nombre;
    private int id;
    private boolean selected;

    public FiltroMultimedia(String nombre, boolean selected) {
        this(nombre, 0, selected);
    }

    public FiltroMultimedia(String nombre, int id, boolean selected) {
        this.nombre = nombre;
        this.id = id;
        this.selected = selected;
    }

    public String getNombre() {
        return nombre;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
