/*
 * Holds one local search result: a linked id and type code, display texts, alert and warning
 * flags, keywords, ordering, an app link and an icon name. The int constants are type codes
 * covering 0 to 11 with no gaps or repeats, and TIPO_DOCALERTS is a separate string label. No
 * setter checks any value against these constants.
 */
package com.cymezo.core.idoctus.model.entities.buscador;

public class LocalContenido {

    /**
     * Codes 8 to 11 are declared ahead of 0 to 7; declaration order has no effect. A new code that
     * reused one of 0 to 11 would be indistinguishable from the existing one.
     */
    public static final int COMBINACION_PAS = 8;
    public static final int DOCALERTS = 9;
    public static final int AAOS = 10;
    public static final int KCVIH = 11;

    public static final int MEDICAMENTO = 1;
    public static final int PRINCIPIO_ACTIVO = 0;
    public static final int PATOLOGIA = 2;
    public static final int MULTIMEDIA = 3;
    public static final int HERRAMIENTAS = 4;
    public static final int INDICES_ATC = 5;
    public static final int INDICES_ESPECIALIDAD = 6;
    public static final int RETOS = 7;

    /**
     * String constant kept separately from the int code DOCALERTS; nothing in this class links the
     * two.
     */
    public static final String TIPO_DOCALERTS = "docalerts";

    private int idVinculante;
    /**
     * setTipoVinculante accepts any int; nothing ties the stored value to the constants above.
     */
    private int tipoVinculante;
    private String texto;
    private String displayText;
    private String nombreTipo;
    /**
     * tieneAlerta, tieneAdvertencia and mostrarKeywords are ints, not booleans; they default to 0
     * and their getters return them unchanged.
     */
    private int tieneAlerta;
    private int tieneAdvertencia;
    private String keywords;
    /**
     * Defaults to 0 and is only stored; this class does no sorting or comparing by it.
     */
    private int orden;
    private int mostrarKeywords;
    private String urlApp;
    private String icono;


    public int getIdVinculante() {
        return idVinculante;
    }

    public void setIdVinculante(int idVinculante) {
        this.idVinculante = idVinculante;
    }

    public int getTipoVinculante() {
        return tipoVinculante;
    }

    public void setTipoVinculante(int tipoVinculante) {
        this.tipoVinculante = tipoVinculante;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getNombreTipo() {
        return nombreTipo;
    }

    public void setNombreTipo(String nombreTipo) {
        this.nombreTipo = nombreTipo;
    }

    public int getTieneAlerta() {
        return tieneAlerta;
    }

    public void setTieneAlerta(int tieneAlerta) {
        this.tieneAlerta = tieneAlerta;
    }

    public int getTieneAdvertencia() {
        return tieneAdvertencia;
    }

    public void setTieneAdvertencia(int tieneAdvertencia) {
        this.tieneAdvertencia = tieneAdvertencia;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public int getMostrarKeywords() {
        return mostrarKeywords;
    }

    public void setMostrarKeywords(int mostrarKeywords) {
        this.mostrarKeywords = mostrarKeywords;
    }

    public String getUrlApp() {
        return urlApp;
    }

    public void setUrlApp(String urlApp) {
        this.urlApp = urlApp;
    }

    public String getIcono() {
        return icono;
    }

    public void setIcono(String icono) {
        this.icono = icono;
    }
}
