/*
 * Holds one index entry as plain fields with getters and setters and no further logic, so each
 * getter returns exactly what was last set, or the Java default (0, false or null) if nothing was.
 */
package com.cymezo.android.apps.id2.model.entities.aaos;

public class AaosIndex   {
    private int id;
    private int idNavegacion;
    private int nivel;
    private int parent_id;
    private String titulo;
    private boolean isContenido;
    private int orden;
    private String anyo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdNavegacion() {
        return idNavegacion;
    }

    public void setIdNavegacion(int idNavegacion) {
        this.idNavegacion = idNavegacion;
    }

    public int getNivel() {
        return nivel;
    }

    public void setNivel(int nivel) {
        this.nivel = nivel;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public boolean isContenido() {
        return isContenido;
    }

    /**
     * The boolean field isContenido is exposed through isContenido() and setContenido(), the
     * JavaBean naming for boolean properties.
     */
    public void setContenido(boolean contenido) {
        isContenido = contenido;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public String getAnyo() {
        return anyo;
    }

    public void setAnyo(String anyo) {
        this.anyo = anyo;
    }
}
