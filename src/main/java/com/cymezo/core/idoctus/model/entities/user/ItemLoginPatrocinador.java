/*
 * Represents one sponsor read from the login codes: a name, two logo URLs, two texts and a
 * start-page link, each taken from its own JSON key. Keys are read independently, so a failure on
 * one leaves that field at its empty default while the rest still load. The second logo and second
 * text are treated as optional: their failures are logged without the exception, and the field is
 * reset to an empty string.
 */
package com.cymezo.core.idoctus.model.entities.user;

import com.cymezo.core.idoctus.common.LogIdoctus;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemLoginPatrocinador {
    private static final String TAG = "ItemLoginPatrocinador";
    private String nombre = "";

    private String urlLogotipo = "";
    private String urlLogotipo2 = "";

    private String texto = "";
    private String texto2 = "";

    /**
     * Unlike the other fields, this one has no default and is never filled from JSON, so it stays
     * null until setB64Data is called.
     */
    private String b64Data;

    private String linkPaginaInicio = "";

    public ItemLoginPatrocinador(JSONObject json) {
        try {
            // The sponsor name comes from the "patrocinador" key, not from a "nombre" key.
            this.nombre = json.getString("patrocinador");
        } catch (JSONException e) {
            LogIdoctus.e(TAG, "JSONException - nombre ", e);
        }
        try {
            this.urlLogotipo = json.getString("url_logotipo");
        } catch (JSONException e) {
            LogIdoctus.e(TAG, "JSONException - urlLogotipo ", e);
        }

        try {
            this.urlLogotipo2 = json.getString("url_logotipo2");
        } catch (JSONException e) {
            this.urlLogotipo2 = "";
            LogIdoctus.e(TAG, "JSONException - urlLogotipo2 ");
        }

        try {
            this.texto = json.getString("texto");
        } catch (JSONException e) {
            LogIdoctus.e(TAG, "JSONException - texto ", e);
        }

        try {
            this.texto2 = json.getString("texto2");
        } catch (JSONException e) {
            this.texto2 = "";
            LogIdoctus.e(TAG, "JSONException - texto2 ");
        }

        try {
            // This value is what ItemLoginCodigos returns from getLink_imagenPatrocinador.
            this.linkPaginaInicio = json.getString("link_pagina_inicio");
        } catch (JSONException e) {
            LogIdoctus.e(TAG, "JSONException - linkPaginaInicio ", e);
        }
    }

    /**
     * Leaves every string at its empty default and b64Data null.
     */
    public ItemLoginPatrocinador() {
    }

    public String getNombre() {
        return this.nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getUrlLogotipo() {
        return this.urlLogotipo;
    }

    public void setUrlLogotipo(String urlLogotipo) {
        this.urlLogotipo = urlLogotipo;
    }

    public String getTexto() {
        return this.texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getLinkPaginaInicio() {
        return this.linkPaginaInicio;
    }

    public void setLinkPaginaInicio(String linkPaginaInicio) {
        this.linkPaginaInicio = linkPaginaInicio;
    }

    public String getUrlLogotipo2() {
        return urlLogotipo2;
    }

    public void setUrlLogotipo2(String urlLogotipo2) {
        this.urlLogotipo2 = urlLogotipo2;
    }

    public String getTexto2() {
        return texto2;
    }

    public void setTexto2(String texto2) {
        this.texto2 = texto2;
    }

    public String getB64Data() {
        return b64Data;
    }

    public void setB64Data(String b64Data) {
        this.b64Data = b64Data;
    }
}
