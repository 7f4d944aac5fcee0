/*
 * Plain record of one image, with an id, URL, format and the list of specialities it is tagged
 * with.
 */
package com.cymezo.core.idoctus.model.entities.imagenes;

import com.cymezo.core.idoctus.model.entities.Especialidad;

import java.util.ArrayList;

/**
 * A carousel/docalert image: id, URL, format and the specialities it belongs to.
 */
public class IDimagen {

    private int id;
    private String url;
    private String formato;
    /**
     * The list starts empty, so getEspecialidads returns null only after setEspecialidads(null);
     * the getter hands out the list itself, so a caller's changes to it change this image.
     */
    private ArrayList<Especialidad> especialidads = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormato() {
        return formato;
    }

    public void setFormato(String formato) {
        this.formato = formato;
    }

    public ArrayList<Especialidad> getEspecialidads() {
        return especialidads;
    }

    public void setEspecialidads(ArrayList<Especialidad> especialidads) {
        this.especialidads = especialidads;
    }
}
