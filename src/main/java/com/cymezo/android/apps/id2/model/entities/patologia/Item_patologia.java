/*
 * Holds one pathology record as plain fields with getters and setters and no other logic. Every
 * String starts as "" except title, which starts as null, and every long starts at 0. Only
 * set_actualizaciones and set_informacionsociedades guard against null, so the other String
 * setters can still store null: set_fuente(null) replaces the "" default with null.
 */
package com.cymezo.android.apps.id2.model.entities.patologia;

/**
 * Row of the patologia table (one pathology record). The title stays null until set, so a
 * lookup that found no row can be told by a null title; actualizaciones and
 * informacionsociedades are never null.
 */
public class Item_patologia {

    private long id = 0;
    private String fuente = "";
    private String autores = "";
    /**
     * set_title(null) puts the object back in the not-found state, while an empty title "" counts
     * as found.
     */
    private String title = null;
    /**
     * abstract is a reserved word in Java, so the field is called abstractText while its accessors
     * keep the get_abstract and set_abstract names.
     */
    private String abstractText = "";
    private String keywords = "";
    private String actualizaciones = "";
    private String informacionsociedades = "";
    /**
     * A long that this class only lets you set; no getter reads it back.
     */
    private long dtdversion = 0;
    /**
     * tienemultimedia and tienebibliografia are longs, not booleans, 0 until set; the class does
     * not limit them to 0 or 1.
     */
    private long tienemultimedia = 0;
    private long tienebibliografia = 0;
    private String caratula_multimedia_url = "";
    /**
     * The date is kept as raw text, with no parsing or format check.
     */
    private String fecha_ultima_actualizacion = "";
    private String copyright = "";
    private String referencias = "";

    public Item_patologia(){

    }

    public long get_id() {
        return id;
    }

    public void set_id(long _id) {
        this.id = _id;
    }

    public void set_fuente(String _fuente) {
        this.fuente = _fuente;
    }

    public String get_autores() {
        return autores;
    }

    public void set_autores(String _autores) {
        this.autores = _autores;
    }

    public String get_title() {
        return title;
    }

    public void set_title(String _title) {
        this.title = _title;
    }

    public String get_abstract() {
        return abstractText;
    }

    public void set_abstract(String _abstract) {
        this.abstractText = _abstract;
    }

    public void set_keywords(String _keywords) {
        this.keywords = _keywords;
    }

    public String get_actualizaciones() {
        return actualizaciones;
    }

    public void set_actualizaciones(String _actualizaciones) {
        // Stored as "" when null, since callers compare it with equals("").
        this.actualizaciones = (_actualizaciones == null) ? "" : _actualizaciones;
    }

    public String get_informacionsociedades() {
        return informacionsociedades;
    }

    public void set_informacionsociedades(String _informacionsociedades) {
        // Stored as "" when null, since callers compare it with equals("").
        this.informacionsociedades = (_informacionsociedades == null) ? "" : _informacionsociedades;
    }

    public void set_dtdversion(long _dtdversion) {
        this.dtdversion = _dtdversion;
    }

    public long get_tienemultimedia() {
        return tienemultimedia;
    }

    public void set_tienemultimedia(long _tienemultimedia) {
        this.tienemultimedia = _tienemultimedia;
    }

    public long get_tienebibliografia() {
        return tienebibliografia;
    }

    public void set_tienebibliografia(long _tienebibliografia) {
        this.tienebibliografia = _tienebibliografia;
    }

    public void set_caratula_multimedia_url(String _caratula_multimedia_url) {
        this.caratula_multimedia_url = _caratula_multimedia_url;
    }

    public void set_fecha_ultima_actualizacion(String _fecha_ultima_actualizacion) {
        this.fecha_ultima_actualizacion = _fecha_ultima_actualizacion;
    }

    public String get_copyright() {
        return copyright;
    }

    public void set_copyright(String _copyright) {
        this.copyright = _copyright;
    }

    public String get_referencias() {
        return referencias;
    }

    public void set_referencias(String _referencias) {
        this.referencias = _referencias;
    }

}
