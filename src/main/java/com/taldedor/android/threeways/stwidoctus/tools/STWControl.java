package com.taldedor.android.threeways.stwidoctus.tools;

import android.graphics.Typeface;

/**
 * Interface común de los controles de entrada de las calculadoras (combos, campos numéricos, interruptores). Permite
 * saber si el control tiene dato y cambiar su tipografía desde STWFontManager.
 */
public interface STWControl {

    /** Indica si el control tiene un dato introducido o seleccionado. */
    boolean hasDato();

    Typeface getTypeface();

    void setTypeface(Typeface tf);

    void setTypeface(Typeface tf, int style);
}
