package com.taldedor.android.threeways.stwidoctus.tools;

/**
 * Implementado por los fragments que muestran un WebView navegable, para que el botón de retroceso recorra primero su
 * historial.
 */
public interface STWWebViewFragment {

    /** Indica si el WebView tiene historial al que volver. */
    boolean canGoBack();

    /** Vuelve a la página anterior del WebView. */
    void goBack();
}
