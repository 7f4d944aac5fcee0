/*
 * Plain holder for one legal or about text, with a string id, a title and HTML content, filled and
 * read through its getters and setters; no value is checked.
 */
package com.cymezo.core.idoctus.model.entities.about;

/**
 * A legal/about text of the configuracion table: id, title and HTML content.
 */
public class ItemLegal {

    private String id;
    private String titulo;
    private String contenido;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getContenido() {
        return contenido;
    }

    public void setContenido(String contenido) {
        this.contenido = contenido;
    }
}
