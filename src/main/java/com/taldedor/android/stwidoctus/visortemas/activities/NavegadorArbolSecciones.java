package com.taldedor.android.stwidoctus.visortemas.activities;

import android.widget.TextView;

/**
 * Navegación por el árbol de secciones de un tema. La implementa el Activity que muestra los temas
 * (ActivityTemas) y la usan sus fragments y los despachadores de enlaces.
 */
public interface NavegadorArbolSecciones {

    /** Muestra la sección indicada guardándola en el historial. */
    void showSeccion(long idSeccion);

    /** Muestra la sección indicada; con saveHistory false no se añade al historial. */
    void showSeccion(long idSeccion, Boolean saveHistory);

    /** Vuelve a la sección indicada, o al índice del tema si es null. */
    void executeBack(Long seccionId);

    /** Pone en el campo indicado el nombre del tema que se está mostrando. */
    void ponerNombreTemaActionBar(Long contenidoId, TextView campo);

    /** Literal (R.string) con el título de la action bar para el tipo de contenido mostrado. */
    int getResIdTituloActionBar();

    /** ID del contenido (tema) que se está mostrando. */
    long getContenidoIdShowing();

    /** ID de la sección que se está mostrando, 0 si se muestra el índice. */
    long getSeccionIdShowing();

    /** ID del tipo de contenido (TIPO_CONTENIDO.getId()) que se está mostrando. */
    int getTipoContenidoShowing();
}
