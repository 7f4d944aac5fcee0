package com.taldedor.android.stwidoctus.visortemas.activities;

import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;

/**
 * Navegación desde los buscadores: abrir un contenido o cambiar de buscador. La implementa ActivityBuscador.
 */
public interface NavegadorContenidos {

    /** Abre el contenido indicado. */
    void showContenido(TIPO_CONTENIDO tipoContenido, long id);

    /**
     * Muestra el buscador del tipo indicado (null para el buscador global), filtrado opcionalmente por un área de
     * conocimiento (o por un índice de navegación si el tipo es INDICE_NAVEGACION).
     */
    void showBuscador(TIPO_CONTENIDO tipoContenido, boolean verTransicion, Long idAreaEntrada, boolean isDialog);
}
