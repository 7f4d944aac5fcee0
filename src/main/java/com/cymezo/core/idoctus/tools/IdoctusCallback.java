package com.cymezo.core.idoctus.tools;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Lets fragments ask their host activity to show another screen: a fragment directly, or the
 * screen behind an action URL (idoctus://...).
 */
public interface IdoctusCallback {

    /** Shows the fragment in the host's container, keeping the current one on the back stack. */
    void loadFragment(Fragment fragment);

    /** Opens the screen bound to the action, passing datos as its arguments (may be null). */
    void loadAccion(String accion, Bundle datos);
}
