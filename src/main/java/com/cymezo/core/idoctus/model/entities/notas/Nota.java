/*
 * Plain holder for one user note. The note points to the annotated item through id_contenido
 * together with tipoContenido, and carries a title, the note text and its time.
 */
package com.cymezo.core.idoctus.model.entities.notas;

/**
 * User note on one content item (local table mis_notas). tipoContenido is "pa", "medicamento",
 * "combinacion", "patologia", "herramientas" or "herra_html5"; timestamp is in milliseconds.
 */
public class Nota {

    /**
     * The note's own identifier, distinct from id_contenido, which identifies the item the note is
     * attached to.
     */
    private int id;
    private int id_contenido;
    private String tipoContenido;
    private String titulo;
    private String contenido;
    /**
     * Kept as a long because millisecond counts pass the int limit of 2,147,483,647 after about
     * 24.8 days.
     */
    private long timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_contenido() {
        return id_contenido;
    }

    public void setId_contenido(int id_contenido) {
        this.id_contenido = id_contenido;
    }

    public String getTipoContenido() {
        return tipoContenido;
    }

    public void setTipoContenido(String tipoContenido) {
        this.tipoContenido = tipoContenido;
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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
