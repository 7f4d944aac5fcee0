package com.cymezo.core.idoctus.model.entities.presentaciones;

/**
 * Option of the presentations filter (form, concentration, excipient, funded, community). The id
 * is only set for communities.
 */
public class FiltroPresentaciones {

    private String nombre;
    private int id;
    private boolean selected;

    public FiltroPresentaciones(String nombre, boolean selected) {
        this.nombre = nombre;
        this.selected = selected;
    }

    public FiltroPresentaciones(String nombre, int id, boolean selected) {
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
