/*
 * Holds one content record as plain fields filled through setters, with no logic beyond keeping
 * urlContenidoAdd and tipoContenido non-null. Those two start as "", and their setters turn null
 * into "", so the guarantee holds both before and after any setter runs. Every other String is
 * null until set and accepts null as given, and the ints start at 0.
 */
package com.cymezo.android.apps.id2.model.entities.aaos;

/**
 * One row of contenidos_aaos: an AAOS video (mobile URLs) or additional content (urlContenidoAdd,
 * usually a PDF) hung from a navigation node. urlContenidoAdd and tipoContenido are never null
 * (callers compare them with equals).
 */
public class AaosContenido {

    /**
     * id and idContenido are separate values, and both are 0 until set.
     */
    private int id;
    private int idNavegacionAAOS;
    private int idContenido;
    private String nombre;
    private String descripcion;
    /**
     * Starts as "" rather than null, so a freshly built object already meets the never-null rule.
     */
    private String urlContenidoAdd = "";
    private String urlMobile1;
    private String urlMobile2;
    private String tipoContenido = "";
    private String fuente;
    private String autor;
    private String copyright;
    private String palabras_clave;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdNavegacionAAOS(int idNavegacionAAOS) {
        this.idNavegacionAAOS = idNavegacionAAOS;
    }

    public int getIdContenido() {
        return idContenido;
    }

    public void setIdContenido(int idContenido) {
        this.idContenido = idContenido;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getUrlContenidoAdd() {
        return urlContenidoAdd;
    }

    public void setUrlContenidoAdd(String urlContenidoAdd) {
        // A null column value becomes "": setUrlContenidoAdd(null) followed by
        // getUrlContenidoAdd() yields "", and isEmpty() on it is true.
        this.urlContenidoAdd = (urlContenidoAdd == null) ? "" : urlContenidoAdd;
    }

    public void setUrlMobile1(String urlMobile1) {
        this.urlMobile1 = urlMobile1;
    }

    public void setUrlMobile2(String urlMobile2) {
        this.urlMobile2 = urlMobile2;
    }

    public String getTipoContenido() {
        return tipoContenido;
    }

    public void setTipoContenido(String tipoContenido) {
        // Same null-to-"" mapping as urlContenidoAdd, so calling equals on the returned value
        // never throws.
        this.tipoContenido = (tipoContenido == null) ? "" : tipoContenido;
    }

    public void setFuente(String fuente) {
        this.fuente = fuente;
    }

    public String getAutor() {
        return autor;
    }

    public void setAutor(String autor) {
        this.autor = autor;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getPalabras_clave() {
        return palabras_clave;
    }

    public void setPalabras_clave(String palabras_clave) {
        this.palabras_clave = palabras_clave;
    }

}
