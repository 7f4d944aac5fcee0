package com.cymezo.core.idoctus.model.entities.presentaciones;

/**
 * Spanish autonomous community (table comunidadautonoma), used to filter presentations.
 */
public class ComunidadAutonoma {

    private int id;
    private String nombre;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
