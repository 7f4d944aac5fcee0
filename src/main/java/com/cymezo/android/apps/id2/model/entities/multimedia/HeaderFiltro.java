package com.cymezo.android.apps.id2.model.entities.multimedia;

/**
 * Group header of the multimedia filter panel: its title and whether one of its options is
 * active.
 */
public class HeaderFiltro {

    private String title;
    private boolean active;

    public HeaderFiltro(String title, boolean active) {
        this.title = title;
        this.active = active;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
