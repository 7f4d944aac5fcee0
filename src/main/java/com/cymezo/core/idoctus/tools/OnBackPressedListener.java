package com.cymezo.core.idoctus.tools;

/**
 * Implemented by fragments that want the first word on the back key.
 */
public interface OnBackPressedListener {

    /** @return true when the fragment consumed the back press. */
    boolean onBackPressed();
}
