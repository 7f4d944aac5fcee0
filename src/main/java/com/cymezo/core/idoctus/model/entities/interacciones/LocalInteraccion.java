/*
 * Builds the entries used for interaction and warning items, either from a search-content record
 * or by pairing an existing entry with one active ingredient. Each factory fills a new instance
 * and leaves unset fields at their defaults, so which id field holds data depends on
 * tipoVinculante. In the first factory, idVinculante always receives the source id.
 */
package com.cymezo.core.idoctus.model.entities.interacciones;

import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;
import com.cymezo.core.idoctus.model.entities.medicamentos.PrincipioActivo;

import java.util.ArrayList;

/**
 * Clase que representará a las interacciones
 * y las advertencias en general
 */

public class LocalInteraccion {

    public static final int MODELO_VISTA_NO = -1;
    public static final int MODELO_VISTA_PRINCIPIO_ACTIVO = 0;
    public static final int MODELO_VISTA_MEDICAMENTO = 1;

    /**
     * Type codes compared with LocalContenido.getTipoVinculante(); any other incoming value falls
     * into the combination branch and is stored as 8.
     */
    public static final int PRINCIPIO_ACTIVO = 0;
    public static final int MEDICAMENTO = 1;
    public static final int COMBINACION_PAS = 8;

    /**
     * Copies the source id into the field matching its type, then into idVinculante, and copies
     * the display text into texto. Example: a source with type 1 and id 42 gives idMedicamento 42,
     * tipoVinculante 1 and idVinculante 42, while idPa and idCombiPAs stay 0. A null source throws
     * NullPointerException on the first call.
     */
    public static LocalInteraccion toLocalInteracion(LocalContenido pa,
                                                     int tieneAdvertencia,
                                                     String advertencia) {

        final LocalInteraccion interaccion = new LocalInteraccion();

        // Tomamos como base el tipo-vinculante para identificar
        // que tipo de dato es
        if (pa.getTipoVinculante() == MEDICAMENTO) {

            interaccion.setIdMedicamento(pa.getIdVinculante());
            interaccion.setTipoVinculante(MEDICAMENTO);
            interaccion.setTieneAdvertencia(tieneAdvertencia);
            interaccion.setAdvertencia(advertencia);

        } else if (pa.getTipoVinculante() == PRINCIPIO_ACTIVO) {

            // Active-ingredient entries ignore both warning arguments and always clear the
            // warning; only this branch sets subTexto to "", so the other branches leave it null.
            interaccion.setIdPa(pa.getIdVinculante());
            interaccion.setTipoVinculante(PRINCIPIO_ACTIVO);
            interaccion.setSubTexto("");
            interaccion.setTieneAdvertencia(0);
            interaccion.setAdvertencia("");

        } else {

            // Any type other than 0 or 1, for example 5, is treated as a combination and stored
            // with tipoVinculante 8 rather than the incoming value.
            interaccion.setIdCombiPAs(pa.getIdVinculante());
            interaccion.setTipoVinculante(COMBINACION_PAS);
            interaccion.setTieneAdvertencia(tieneAdvertencia);
            interaccion.setAdvertencia(advertencia);
        }

        interaccion.setIdVinculante(pa.getIdVinculante());
        interaccion.setTexto(pa.getDisplayText());

        return interaccion;
    }

    /**
     * Makes a child row for one active ingredient of an existing entry: texto comes from the
     * parent entry and subTexto from the ingredient name. tipoVinculante and idMedicamento are set
     * to -1, which equals none of the type codes, and the warning is always cleared.
     */
    public static LocalInteraccion toLocalInteracion(LocalInteraccion medicamento, PrincipioActivo pa) {

        final LocalInteraccion interaccion = new LocalInteraccion();

        interaccion.setIdVinculante(pa.getId());
        interaccion.setIdPa(pa.getId());
        interaccion.setIdMedicamento(-1);
        interaccion.setTipoVinculante(-1);
        interaccion.setTexto(medicamento.getTexto());
        interaccion.setSubTexto(pa.getNombre());
        interaccion.setTieneAdvertencia(0);
        interaccion.setAdvertencia("");

        return interaccion;
    }

    /**
     * Neither factory assigns this, so factory-built entries keep 0 until setId is called.
     */
    private int id;
    private int idVinculante;
    private int idPa;
    private int idMedicamento;
    private int idCombiPAs;
    private int tipoVinculante;
    private String texto;
    private String subTexto;
    // Lista de ids de principios activos
    private ArrayList<Integer> listadoPA;
    // Para saber si tenemos algún mensaje de advertencia.
    // 1 - Hay advertencia
    // 0 - No hay advertencia.
    private int tieneAdvertencia = 0;
    // Aquí se guardará el dato de la advertencia
    private String advertencia = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdVinculante() {
        return idVinculante;
    }

    public void setIdVinculante(int idVinculante) {
        this.idVinculante = idVinculante;
    }

    public int getIdPa() {
        return idPa;
    }

    public void setIdPa(int idPa) {
        this.idPa = idPa;
    }

    public int getIdMedicamento() {
        return idMedicamento;
    }

    public void setIdMedicamento(int idMedicamento) {
        this.idMedicamento = idMedicamento;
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

    public String getSubTexto() {
        return subTexto;
    }

    public void setSubTexto(String subTexto) {
        this.subTexto = subTexto;
    }

    public ArrayList<Integer> getListadoPA() {
        return listadoPA;
    }

    public void setListadoPA(ArrayList<Integer> listadoPA) {
        this.listadoPA = listadoPA;
    }

    public int getTieneAdvertencia() {
        return tieneAdvertencia;
    }

    public void setTieneAdvertencia(int tieneAdvertencia) {
        this.tieneAdvertencia = tieneAdvertencia;
    }

    public String getAdvertencia() {
        return advertencia;
    }

    public void setAdvertencia(String advertencia) {
        this.advertencia = advertencia;
    }

    public int getIdCombiPAs() {
        return idCombiPAs;
    }

    public void setIdCombiPAs(int idCombiPAs) {
        this.idCombiPAs = idCombiPAs;
    }
}
