package com.cymezo.core.idoctus.model.entities.medicamentos;

/**
 * Safety warning of a medicine or active ingredient. categoria is one of FOTOSENSIBILIDAD,
 * LACTANCIA, CONDUCCION, EMBARAZO, DOPAJE, INSUFICIENCIA_HEPATICA, INSUFICIENCIA_RENAL,
 * OTRAS_ADVERTENCIAS or ALERTA.
 */
public class Advertencia {

    private String texto;
    private String categoria;
    /**
     * Non-zero when the row starts a new category in the list (a header is shown). Starts at 0.
     */
    private int cabeceraLista = 0;

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public int getCabeceraLista() {
        return cabeceraLista;
    }

    public void setCabeceraLista(int cabeceraLista) {
        this.cabeceraLista = cabeceraLista;
    }
}
