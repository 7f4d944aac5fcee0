package com.cymezo.android.apps.id2.model.entities.dosisped;

/**
 * One result of the active-ingredient search: id (id_pa), the normalised search text, the name
 * shown and the tipo that picks the row icon (0 active ingredient, 3 medicine, other combination).
 */
public class SearchItem {

    private int id;
    private String searchName;
    private String displayName;
    private int tipo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }
}
