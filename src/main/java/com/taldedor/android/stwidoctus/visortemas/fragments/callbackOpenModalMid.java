package com.taldedor.android.stwidoctus.visortemas.fragments;

import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;

/**
 * Permite abrir un contenido (tabla o imagen) en la ventana modal intermedia del fragment que la implementa.
 */
public interface callbackOpenModalMid {

    void openModalMiddle(TIPO_CONTENIDO tipo, long contentId);
}
