package com.cymezo.android.apps.id2.model.entities.biblioteca;

import java.util.ArrayList;

/**
 * Parsed answer of getDocumentos.json: the campaigns and the icons. Both lists start empty, so a
 * reply without one of them still gives an empty list.
 */
public class BibliotecaWSResult {

    private ArrayList<CampanaBiblioteca> campanas = new ArrayList<CampanaBiblioteca>();
    private ArrayList<IconoBiblioteca> iconos = new ArrayList<IconoBiblioteca>();

    public ArrayList<CampanaBiblioteca> getCampanas() {
        return campanas;
    }

    public void setCampanas(ArrayList<CampanaBiblioteca> campanas) {
        this.campanas = campanas;
    }

    public ArrayList<IconoBiblioteca> getIconos() {
        return iconos;
    }

    public void setIconos(ArrayList<IconoBiblioteca> iconos) {
        this.iconos = iconos;
    }
}
