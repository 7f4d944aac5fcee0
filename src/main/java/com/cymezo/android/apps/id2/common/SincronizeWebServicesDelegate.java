/*
 * Callback hooks for code that runs before and after docalerts update.
 */
package com.cymezo.android.apps.id2.common;

public interface SincronizeWebServicesDelegate {
    void didUpdateDocalerts();

    void willUpdateDocalerts();
}
