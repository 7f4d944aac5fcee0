/*
 * Plain mutable record of one favourite as stored locally: its own row id, the id of the content
 * it points to, a title, content type, section, timestamp, an on/off flag and a version. It does
 * no validation, so the value sets described for tipoContenido and isOn hold only as far as the
 * code that fills it keeps them.
 */
package com.cymezo.core.idoctus.model.entities.favoritos;

/**
 * Favourite (local table mis_favoritos). tipoContenido is one of "medicamento",
 * "principio activo", "docalert", "patologia", "multimedia", "aaos", "herramientas",
 * "herra_html5", "retosemana"; isOn is 1 while marked, 0 once removed; timestamp in milliseconds.
 */
public class Favorito {

    private int id;
    private int id_contenido;
    private String titulo;
    private String tipoContenido;
    private String seccion;
    /**
     * The timestamp is a long because millisecond epoch values go beyond the int range.
     */
    private long timestamp;
    /**
     * The flag is an int rather than a boolean, holding the 1 or 0 value directly.
     */
    private int isOn;
    private int version;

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

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getTipoContenido() {
        return tipoContenido;
    }

    public void setTipoContenido(String tipoContenido) {
        this.tipoContenido = tipoContenido;
    }

    public String getSeccion() {
        return seccion;
    }

    public void setSeccion(String seccion) {
        this.seccion = seccion;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getIsOn() {
        return isOn;
    }

    public void setIsOn(int isOn) {
        this.isOn = isOn;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
