package com.taldedor.android.threeways.stwidoctus.tools;

import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;

/**
 * Interface que debe implementar el Activity que aloja los fragments de las calculadoras. Los fragments la usan para
 * navegar entre calculadoras y secciones, abrir páginas web y controlar la orientación de la pantalla.
 */
public interface STWActivityCallback {

    /**
     * Muestra la sección indicada de la calculadora indicada. Una sección null muestra la sección por defecto
     * (SECCIONES.CALCULADORA).
     */
    void navegarA(CALCULADORA calculadora, SECCIONES seccion);

    /** Muestra la url indicada en un WebView embebido. */
    void navegarAWebView(String url);

    /** true fuerza la orientación horizontal, false la vertical. */
    void setOrientacionForzada(boolean activada);

    /** Deja la orientación libre, según el sensor. */
    void setOrientacionSensor();

    /** Indica si el Activity se lanzó para devolver un valor calculado a quien lo llamó. */
    boolean hasToReturnValue();
}
