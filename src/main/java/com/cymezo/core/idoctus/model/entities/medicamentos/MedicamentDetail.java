package com.cymezo.core.idoctus.model.entities.medicamentos;

/**
 * Row of a card's reverse side (FichaDorso*): either a section header (isCabecera, cabecera) or
 * an entry. tipo is one of "pa", "combinacion", "atc", "categoria", "laboratorio", "medicamento",
 * "generico". idATC is null when the entry has no index node to open.
 */
public class MedicamentDetail {

    private boolean isCabecera = false;
    private String cabecera;
    private String texto;
    private String tipo = "";
    private String nivel;
    private String idParent;
    private String idATC;
    private int id;

    public boolean isCabecera() {
        return isCabecera;
    }

    public void setIsCabecera(boolean isCabecera) {
        this.isCabecera = isCabecera;
    }

    public String getCabecera() {
        return cabecera;
    }

    public void setCabecera(String cabecera) {
        this.cabecera = cabecera;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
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

    public String getIdParent() {
        return idParent;
    }

    public void setIdParent(String idParent) {
        this.idParent = idParent;
    }

    public String getIdATC() {
        return idATC;
    }

    public void setIdATC(String idATC) {
        this.idATC = idATC;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
