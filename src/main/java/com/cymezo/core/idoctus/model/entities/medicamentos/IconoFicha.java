package com.cymezo.core.idoctus.model.entities.medicamentos;

/**
 * Button of a card's button bar: either a database icon (iconos_medicamentos, iconos_pas,
 * iconos_combinaciones) or one of the fixed buttons (iconos_ficha_medicamentos).
 * tipo: 0 and 2 open a web page, 1 a PDF, 3 an idoctus URL.
 */
public class IconoFicha {

    /**
     * URL opened by the button, or the key of a fixed button.
     */
    private String contenido;
    /**
     * Base64 image. Never null, so callers may test isEmpty().
     */
    private String icono = "";
    /**
     * Base64 image of the selected state (column icono_disabled).
     */
    private String iconoActivo = "";
    private String texto;
    private String textoCabecera;
    private int tipo;
    private String nombreTraza;
    /**
     * -1 when the order is unknown.
     */
    private int orden = -1;

    public String getContenido() {
        return contenido;
    }

    public void setContenido(String contenido) {
        this.contenido = contenido;
    }

    public String getIcono() {
        return icono;
    }

    public void setIcono(String icono) {
        this.icono = icono == null ? "" : icono;
    }

    public String getIconoActivo() {
        return iconoActivo;
    }

    public void setIconoActivo(String iconoActivo) {
        this.iconoActivo = iconoActivo == null ? "" : iconoActivo;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getTextoCabecera() {
        return textoCabecera;
    }

    public void setTextoCabecera(String textoCabecera) {
        this.textoCabecera = textoCabecera;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getnombreTraza() {
        return nombreTraza;
    }

    public void setNombreTraza(String nombreTraza) {
        this.nombreTraza = nombreTraza;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }
}
