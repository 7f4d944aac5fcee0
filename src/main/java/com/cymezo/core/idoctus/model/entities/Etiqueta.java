package com.cymezo.core.idoctus.model.entities;

/**
 * A keyword (tag) of a challenge (reto_etiqueta): id and name.
 */
public class Etiqueta {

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
