package com.cymezo.core.idoctus.model.entities.indice;

/**
 * Node of the navigation index (table indice_navegacion): ATC, pharmacological activity and
 * pathology trees. A new object with every field null is the "not found" value.
 */
public class NavigationIndex {

    private String id;
    private String name;
    private String tipo;
    private String nivel;
    private String parent_id;
    private String lbl_id;
    /**
     * Column is_final: 0 means the node has children.
     */
    private int isFinal;

    public NavigationIndex() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getNivel() {
        return nivel;
    }

    public void setNivel(String nivel) {
        this.nivel = nivel;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setLbl_id(String lbl_id) {
        this.lbl_id = lbl_id;
    }

    public int isFinal() {
        return isFinal;
    }

    public void setFinal(int isFinal) {
        this.isFinal = isFinal;
    }
}
