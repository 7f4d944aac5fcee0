/*
 * Declares state only: three severity-split result lists plus a combined list, one fragment slot
 * for each, a flag, filter keys and upper severity bounds, with no methods or constructors.
 */
package com.cymezo.core.idoctus.views.medicamentos;

import androidx.fragment.app.Fragment;

import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccionResultado;

import java.util.ArrayList;

/**
 * Resultados obtenidos tras un análisis de interacciones, agrupados por severidad
 */

public class MedInteraccionesResultados {
    private ArrayList<LocalInteraccionResultado> searchGrave;
    private ArrayList<LocalInteraccionResultado> searchModerada;
    private ArrayList<LocalInteraccionResultado> searchLeve;
    private ArrayList<LocalInteraccionResultado> searchList;

    private Fragment fragmentGraves;
    private Fragment fragmentModeradas;
    private Fragment fragmentLeves;
    private Fragment fragmentTodas;

    boolean isMedicamento;

    /**
     * The four filter keys pair with the four lists and fragment slots above.
     */
    public static final String FILTRO_TODAS = "TODAS";
    public static final String FILTRO_GRAVES = "GRAVES";
    public static final String FILTRO_MODERADAS = "MODERADAS";
    public static final String FILTRO_LEVES = "LEVES";

    public static final int MAXIMO_SEVERIDAD_GRAVE=10;
    public static final int MAXIMO_SEVERIDAD_MODERADA=6;
    public static final int MAXIMO_SEVERIDAD_LEVE=3;


}
