/*
 * Mutable option of the favourites filter that pairs a display name with the value it selects;
 * selected starts false and callers change it through setSelected.
 */
package com.cymezo.core.idoctus.model.entities.favoritos;

/**
 * Option of the favourites filter: a label and the contenido_type it selects.
 */
public class FavoritoFiltro {

    private String name;
    private String value;
    private boolean selected = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
