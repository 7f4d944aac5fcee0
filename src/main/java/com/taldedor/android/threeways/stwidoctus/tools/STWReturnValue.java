package com.taldedor.android.threeways.stwidoctus.tools;

/**
 * Implementado por las calculadoras cuyo resultado se puede devolver a la pantalla que las lanzó (MDRD4, Child-Pugh y
 * MELD).
 */
public interface STWReturnValue {

    /** Valor calculado actualmente, null si todavía no hay resultado. */
    Number getReturnValue();
}
