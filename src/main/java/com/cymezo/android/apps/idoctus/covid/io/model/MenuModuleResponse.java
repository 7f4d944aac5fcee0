/*
 * Gson model for one menu button. Each SerializedName maps a JSON key to its field, and the empty
 * constructor lets Gson build the object before filling it.
 */
package com.cymezo.android.apps.idoctus.covid.io.model;

import com.google.gson.annotations.SerializedName;

public class MenuModuleResponse {

    @SerializedName("boton_text")
    private String botonText;
    @SerializedName("boton_icon")
    private String botonIcon;
    @SerializedName("accion")
    private String accion;
    /**
     * A primitive, so it stays false when the key is missing from the JSON.
     */
    @SerializedName("destacado")
    private boolean destacado;

    public MenuModuleResponse() {
    }

    public String getBotonText() {
        return botonText;
    }

    public void setBotonText(String botonText) {
        this.botonText = botonText;
    }

    public String getBotonIcon() {
        return botonIcon;
    }

    public void setBotonIcon(String botonIcon) {
        this.botonIcon = botonIcon;
    }

    public String getAccion() {
        return accion;
    }

    public void setAccion(String accion) {
        this.accion = accion;
    }

    public boolean isDestacado() {
        return destacado;
    }

    public void setDestacado(boolean destacado) {
        this.destacado = destacado;
    }
}
