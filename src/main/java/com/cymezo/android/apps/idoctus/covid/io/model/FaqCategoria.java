package com.cymezo.android.apps.idoctus.covid.io.model;

/**
 * An entry of the expert answers menu (table menu_faq_category): nivel 1 is a category, nivel 2 a
 * topic. id_faq is the answer (respuestas_expertas.id) the entry points to.
 */
public class FaqCategoria {

    private int id;
    private String titulo;
    private int nivel;
    private int idParent;
    private int orden;
    private int id_faq;

    public FaqCategoria() {
        // Nothing to do
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public int getNivel() {
        return nivel;
    }

    public void setNivel(int nivel) {
        this.nivel = nivel;
    }

    public int getIdParent() {
        return idParent;
    }

    public void setIdParent(int idParent) {
        this.idParent = idParent;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public int getId_faq() {
        return id_faq;
    }

    public void setId_faq(int id_faq) {
        this.id_faq = id_faq;
    }
}
