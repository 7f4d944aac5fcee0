package com.cymezo.android.apps.idoctus.vacunas.io.model;

import java.util.ArrayList;

/**
 * A plain holder for a navigation node.
 */
public class NavHome {

    private String titulo;
    private int orden;
    private String tipoContenido;
    private String idContenido;
    private String subtitulo;
    private String deeplink;
    private String imageName;
    private int id;
    /**
     * hijos stays null until setHijos is called. The getter hands back the stored list itself, so
     * changes through it affect this node.
     */
    private ArrayList<NavHome> hijos;
    private String tipoFila;
    private boolean navegable;
    private boolean shareWhatsApp;
    private boolean shareCorreo;
    /**
     * Unset numeric fields (id, orden, parentId) read as 0 and unset flags read as false, so 0
     * cannot tell "unset" apart from a real value.
     */
    private int parentId;

    public NavHome() {
        // Nothing to do
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public String getTipoContenido() {
        return tipoContenido;
    }

    public void setTipoContenido(String tipoContenido) {
        this.tipoContenido = tipoContenido;
    }

    public String getIdContenido() {
        return idContenido;
    }

    public void setIdContenido(String idContenido) {
        this.idContenido = idContenido;
    }

    public String getSubtitulo() {
        return subtitulo;
    }

    public void setSubtitulo(String subtitulo) {
        this.subtitulo = subtitulo;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<NavHome> getHijos() {
        return hijos;
    }

    public void setHijos(ArrayList<NavHome> hijos) {
        this.hijos = hijos;
    }

    public String getTipoFila() {
        return tipoFila;
    }

    public void setTipoFila(String tipoFila) {
        this.tipoFila = tipoFila;
    }

    public boolean isNavegable() {
        return navegable;
    }

    public void setNavegable(boolean navegable) {
        this.navegable = navegable;
    }

    public boolean isShareWhatsApp() {
        return shareWhatsApp;
    }

    public void setShareWhatsApp(boolean shareWhatsApp) {
        this.shareWhatsApp = shareWhatsApp;
    }

    public boolean isShareCorreo() {
        return shareCorreo;
    }

    public void setShareCorreo(boolean shareCorreo) {
        this.shareCorreo = shareCorreo;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
}
